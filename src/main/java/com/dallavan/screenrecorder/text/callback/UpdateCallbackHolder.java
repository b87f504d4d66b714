/*
 * Shared holder, created on the first getInstance, that keeps only the most recently set
 * UpdateCallback; getListener returns null before any setListener.
 */
package com.dallavan.screenrecorder.text.callback;

public class UpdateCallbackHolder {
    private static UpdateCallbackHolder instance;
    private UpdateCallback listener;

    private UpdateCallbackHolder() {

    }

    public static UpdateCallbackHolder getInstance() {
        if (instance == null) {
            instance = new UpdateCallbackHolder();
        }
        return instance;
    }

    public void setListener(UpdateCallback listener) {
        this.listener = listener;
    }

    public UpdateCallback getListener() {
        return listener;
    }
}
