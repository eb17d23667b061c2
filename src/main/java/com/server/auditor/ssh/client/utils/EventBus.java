package com.server.auditor.ssh.client.utils;

/**
 * The app's event bus under the name the editors use: the same instance as
 * {@link AppEventBus#getInstance()}.
 */
public final class EventBus {

    private EventBus() {
    }

    public static org.greenrobot.eventbus.EventBus getInstance() {
        return AppEventBus.getInstance();
    }
}
