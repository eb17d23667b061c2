/*
 * Zero-argument Kotlin function object tied to one team access notification model. Invoking it
 * writes DefaultState into that model's button state and returns Unit.
 */
package com.server.auditor.ssh.client.fragments.notifications;

import com.server.auditor.ssh.client.recycler.TeamAccessNotification;
import com.server.auditor.ssh.client.widget.ProgressButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Puts the notification's button back into its default state when the button completes.
 */
final class ResetButtonAction extends Lambda<Unit> implements Function0<Unit> {
    /**
     * The model to reset; it is fixed at construction, so the action always affects the
     * notification it was created for.
     */
    final /* synthetic */ TeamAccessNotification $notification;

    @Override
    public Unit invoke() {
        invokeReset();
        return Unit.INSTANCE;
    }

    public final void invokeReset() {
        this.$notification.setButtonState(ProgressButton.ButtonState.DefaultState.INSTANCE);
    }

    ResetButtonAction(TeamAccessNotification teamAccessNotification) {
        // Arity 0 matches Function0.
        super(0);
        this.$notification = teamAccessNotification;
    }
}
