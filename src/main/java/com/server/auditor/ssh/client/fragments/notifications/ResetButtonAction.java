package com.server.auditor.ssh.client.fragments.notifications;

import com.server.auditor.ssh.client.recycler.TeamAccessNotification;
import com.server.auditor.ssh.client.widget.ProgressButton;

import x.f0;
import x.n0.c.a;
import x.n0.d.s_2;

/**
 * Puts the notification's button back into its default state when the button completes.
 */
final class ResetButtonAction extends s_2 implements a<f0> {
    /**
     * The model captured at bind time. The reset changes this model, not the view.
     */
    final /* synthetic */ TeamAccessNotification $notification;

    @Override
    public f0 invoke() {
        invokeReset();
        return f0.a;
    }

    public final void invokeReset() {
        // The button shows the default state at its next bind through applyButtonState.
        this.$notification.setButtonState(ProgressButton.ButtonState.DefaultState.INSTANCE);
    }

    ResetButtonAction(TeamAccessNotification teamAccessNotification) {
        super(0);
        this.$notification = teamAccessNotification;
    }
}
