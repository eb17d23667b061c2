/*
 * Gives Moxy a fresh SubscriptionViewState per call, in which ChoosePlanPresenter's view commands
 * are kept for replay.
 */
package com.server.auditor.ssh.client.presenters.teamtrial;

import com.server.auditor.ssh.client.view.SubscriptionViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class ChoosePlanPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new SubscriptionViewState();
    }
}
