package com.dallavan.screenrecorder.text.callback;

import com.dallavan.screenrecorder.text.ActionCallback;

/**
 * Lazily created process-wide holder for one action listener; setting a new listener replaces the
 * old one.
 */
public class ActionCallbackHolder {
    private static ActionCallbackHolder instance;
    private ActionCallback listener;

    private ActionCallbackHolder() {
    }

    public static ActionCallbackHolder getInstance() {
        if (null == instance) {
            instance = new ActionCallbackHolder();
        }
        return instance;
    }

    public void setListener(ActionCallback listener) {
        this.listener = listener;
    }

    public ActionCallback getListener() {
        return listener;
    }
}
