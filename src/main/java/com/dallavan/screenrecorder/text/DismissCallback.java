/*
 * Single-method callback with no arguments; DismissCallbackHolder keeps one shared instance.
 */
package com.dallavan.screenrecorder.text;

public interface DismissCallback {
    void onDismiss();
}
