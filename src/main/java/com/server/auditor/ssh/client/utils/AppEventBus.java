package com.server.auditor.ssh.client.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus (greenrobot EventBus's default instance). BusProvider and
 * EventBusProvider hand out the same instance.
 */
public final class AppEventBus {

    private AppEventBus() {
    }

    public static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
