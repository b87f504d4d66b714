/*
 * Single-method callback with no arguments; ReloadCallbackHolder keeps one shared instance.
 */
package com.dallavan.screenrecorder.text.callback;

public interface ReloadCallback {
    void onReload();
}
