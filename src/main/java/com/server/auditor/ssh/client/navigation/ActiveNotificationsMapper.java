/*
 * Filters a notifications payload down to its active in-app messages, returning a new list in the
 * payload's order; it serves as the LiveData mapping function.
 */
package com.server.auditor.ssh.client.navigation;

import java.util.ArrayList;
import java.util.Collection;

import androidx.arch.core.util.Function;

public final class ActiveNotificationsMapper<I, O> implements Function {
    @Override
    public final Object apply(Object input) {
        Iterable messages = ((NotificationsPayload) input).getMessages();
        Collection activeMessages = new ArrayList<>();

        for (Object message : messages) {
            // Inactive messages are dropped, so an empty or all-inactive payload yields an empty
            // list.
            if (((InAppMessage) message).isActive()) {
                activeMessages.add(message);
            }
        }

        return activeMessages;
    }
}
