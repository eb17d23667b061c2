/*
 * Exposes the notifications interactor's payload as a LiveData list of only the active in-app
 * messages, filtered through ActiveNotificationsMapper.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import org.jetbrains.annotations.NotNull;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;

public final class InAppNotificationRouterViewModel extends ViewModel {
    /**
     * Initialized through InteractorFactory; the constructor reads it, so the interactor is
     * fetched as soon as the view model is built.
     */
    private final Lazy notificationsInteractor$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE,
            InteractorFactory.instance
    );

    @NotNull
    private final LiveData<List<InAppMessage>> notifications;

    private final NotificationsInteractor getNotificationsInteractor() {
        return (NotificationsInteractor) this.notificationsInteractor$delegate.getValue();
    }

    @NotNull
    public final LiveData<List<InAppMessage>> getNotifications() {
        return this.notifications;
    }

    public InAppNotificationRouterViewModel() {
        // Transformations.map reruns the filter each time the source payload changes, and only
        // while the resulting LiveData has an active observer.
        final LiveData data = Transformations.map(this.getNotificationsInteractor().getNotificationsPayload(), new ActiveNotificationsMapper());
        Intrinsics.checkNotNullExpressionValue(data, "crossinline transform: (\u2026p(this) { transform(it) }");

        this.notifications = data;
    }
}
