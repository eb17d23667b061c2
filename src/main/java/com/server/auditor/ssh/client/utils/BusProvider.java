package com.server.auditor.ssh.client.utils;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus under the names the screens use; all return {@link AppEventBus#getInstance()}.
 */
public final class BusProvider {

    private BusProvider() {
    }

    public static EventBus get() {
        return AppEventBus.getInstance();
    }

    public static EventBus getDefault() {
        return AppEventBus.getInstance();
    }

    public static EventBus getInstance() {
        return AppEventBus.getInstance();
    }
}
