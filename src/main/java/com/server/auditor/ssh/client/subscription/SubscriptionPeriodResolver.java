/*
 * Maps a subscription product identifier to a period label and reports that label to the callback.
 */
package com.server.auditor.ssh.client.subscription;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;

public final class SubscriptionPeriodResolver {
    private final SubscriptionPeriodCallback callback;

    public SubscriptionPeriodResolver(SubscriptionPeriodCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        this.callback = callback;
    }

    public final Object resolveSubscriptionPeriod(String subscriptionPeriod) {

        // Only exact matches count: "monthly_v5_9.99" gives "monthly", "annual_v5_99.00" gives
        // "yearly", and any other value, including null, gives "old".
        String resolvedPeriod = Intrinsics.areEqual(subscriptionPeriod, "monthly_v5_9.99")
                ? "monthly"
                : Intrinsics.areEqual(subscriptionPeriod, "annual_v5_99.00")
                ? "yearly"
                : "old";

        this.callback.onPeriodOfSubscriptionReceived(resolvedPeriod);

        return Unit.INSTANCE;
    }

    public interface SubscriptionPeriodCallback {
        void onPeriodOfSubscriptionReceived(String period);
    }
}
