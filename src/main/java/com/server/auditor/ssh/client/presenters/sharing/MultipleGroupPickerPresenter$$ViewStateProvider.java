/*
 * Moxy gets a new MultipleGroupPickerViewState from each call; it stores the presenter's commands
 * and replays them when a view attaches.
 */
package com.server.auditor.ssh.client.presenters.sharing;

import com.server.auditor.ssh.client.view.sharing.groups.MultipleGroupPickerViewState;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class MultipleGroupPickerPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new MultipleGroupPickerViewState();
    }
}
