/*
 * Keeps one process-wide DismissCallback. getInstance lazily creates the single holder, and
 * setListener replaces any earlier listener. getListener returns the latest listener, or null if
 * none was set, so callers must check.
 */
package com.dallavan.screenrecorder.text.callback;

import com.dallavan.screenrecorder.text.DismissCallback;

public class DismissCallbackHolder {
    private static DismissCallbackHolder instance;
    private DismissCallback listener;

    private DismissCallbackHolder() {
    }

    public static DismissCallbackHolder getInstance() {
        if (null == instance) {
            instance = new DismissCallbackHolder();
        }
        return instance;
    }

    public void setListener(DismissCallback listener) {
        this.listener = listener;
    }

    public DismissCallback getListener() {
        return listener;
    }
}
