/*
 * Supplies the app-wide NotificationForceActionInteractor from AppComponents as a no-argument
 * function; InAppNotificationRouterActivity uses the single instance as its lazy store
 * initializer.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.annotation.NonNull;

import com.server.auditor.ssh.client.app.AppComponents;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class StoreFactory extends Lambda implements Function0 {
    public static final StoreFactory instance = new StoreFactory();

    @NonNull
    public final NotificationForceActionInteractor invoke() {
        return AppComponents.components.getNotificationForceActionInteractor();
    }

    StoreFactory() {
        super(0);
    }
}
