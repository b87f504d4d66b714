package com.dallavan.screenrecorder.text.callback;

import com.dallavan.screenrecorder.text.RefreshCallback;

/**
 * Lazily created process-wide holder for the listener told when a recording has stopped (the
 * videos list); a later register replaces the earlier one.
 */
public class EventBus {
    private static EventBus instance;
    private RefreshCallback listener;

    private EventBus() {
    }

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public void register(RefreshCallback listener) {
        this.listener = listener;
    }

    public RefreshCallback getListener() {
        return listener;
    }
}
