/*
 * Supplies the app-wide NotificationsInteractor from AppComponents as a no-argument function, used
 * as the lazy initializer in InAppNotificationRouterViewModel.
 */
package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.app.AppComponents;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class InteractorFactory extends Lambda implements Function0 {
    public static final InteractorFactory instance = new InteractorFactory();

    public final NotificationsInteractor invoke() {
        return AppComponents.components.getNotificationsInteractor();
    }

    InteractorFactory() {
        // Arity 0 matches Function0.
        super(0);
    }
}
