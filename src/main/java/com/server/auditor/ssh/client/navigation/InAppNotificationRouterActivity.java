/*
 * Base activity that routes in-app messages. In onCreate it gets InAppNotificationRouterViewModel
 * and observes its list of active notifications, passing each message in order to a
 * MessageActionRouter. The router and the NotificationForceActionInteractor it uses are built
 * lazily on first use: the interactor comes from StoreFactory, and the router comes from
 * createPresenter, which subclasses may override.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.interactors.NotificationsApi;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;

import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public abstract class InAppNotificationRouterActivity extends AppCompatActivity {
    private InAppNotificationRouterViewModel viewModel;

    /**
     * LazyThreadSafetyMode.NONE adds no locking, so these values must be first read from one
     * thread. Here they are read from LiveData observer delivery, which runs on the main thread.
     */
    private final Lazy storeLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, StoreFactory.instance);
    private final Lazy presenterLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE,
            new Function0<MessageActionRouter>() {
                @Override
                public MessageActionRouter invoke() {
                    return createPresenter();
                }
            });

    /**
     * Called for every emission of the notifications list; every message in it goes to the same
     * lazily created router.
     */
    private static final void deliverInAppMessages(@NonNull InAppNotificationRouterActivity this$0, @NonNull List<? extends InAppMessage> inAppMessages) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");

        Intrinsics.checkNotNullExpressionValue(inAppMessages, "inAppMessages");
        Iterator<?> it = inAppMessages.iterator();

        while(it.hasNext()) {
            InAppMessage inAppMessage = (InAppMessage) it.next();
            MessageActionRouter presenter = this$0.getPresenter();

            presenter.handleInAppMessage(inAppMessage);
        }

    }

    private MessageActionRouter getPresenter() {
        return (MessageActionRouter) this.presenterLazy.getValue();
    }

    private NotificationForceActionInteractor getStore() {
        return (NotificationForceActionInteractor) this.storeLazy.getValue();
    }

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(InAppNotificationRouterViewModel.class);

        // With the activity as lifecycle owner, LiveData delivers only while the activity is at
        // least started and removes the observer when the activity is destroyed.
        viewModel
                .getNotifications()
                .observe(
                        this,
                        notifications -> deliverInAppMessages(this, notifications)
                );

    }

    /**
     * Builds the router from this activity, a NotificationsApi wrapping the analytics tracker, and
     * the lazily created store. The presenter lazy calls this once and reuses the result.
     */
    @NonNull
    public MessageActionRouter createPresenter() {
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance();
        Intrinsics.checkNotNullExpressionValue(analyticsTracker, "getInstance()");
        NotificationsApi api = new NotificationsApi(analyticsTracker);
        NotificationForceActionInteractor store = this.getStore();

        MessageActionRouter router = new MessageActionRouter(this, api, store);
        return router;
    }

}
