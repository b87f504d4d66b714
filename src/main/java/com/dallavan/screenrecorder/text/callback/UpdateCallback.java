/*
 * Single-method callback with no arguments; UpdateCallbackHolder keeps one shared instance.
 */
package com.dallavan.screenrecorder.text.callback;

public interface UpdateCallback {
    void onUpdate();
}
