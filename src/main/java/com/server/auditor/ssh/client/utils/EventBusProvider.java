package com.server.auditor.ssh.client.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: the same instance as {@link AppEventBus#getInstance()}.
 */
public final class EventBusProvider {

    private EventBusProvider() {
    }

    public static EventBus get() {
        return AppEventBus.getInstance();
    }
}
