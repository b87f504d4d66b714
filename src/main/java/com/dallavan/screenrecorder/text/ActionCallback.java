/*
 * Callback with a single method that takes and returns nothing.
 */
package com.dallavan.screenrecorder.text;

public interface ActionCallback {
    void onAction();
}
