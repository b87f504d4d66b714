/*
 * Lazily created single holder for one ReloadCallback; each setListener overwrites the previous
 * one, and getListener returns null until a listener is set.
 */
package com.dallavan.screenrecorder.text.callback;

public class ReloadCallbackHolder {
    private static ReloadCallbackHolder instance;
    private ReloadCallback listener;

    private ReloadCallbackHolder() {
    }

    public static ReloadCallbackHolder getInstance() {
        if (null == instance) {
            instance = new ReloadCallbackHolder();
        }
        return instance;
    }

    public void setListener(ReloadCallback listener) {
        this.listener = listener;
    }

    public ReloadCallback getListener() {
        return listener;
    }
}
