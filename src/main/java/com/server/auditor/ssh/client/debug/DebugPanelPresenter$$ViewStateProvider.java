/*
 * Hands the moxy framework a new DebugPanelViewState each time a view state for the debug panel
 * presenter is requested.
 */
package com.server.auditor.ssh.client.debug;

import moxy.ViewStateProvider;
import moxy.viewstate.MvpViewState;

public class DebugPanelPresenter$$ViewStateProvider extends ViewStateProvider {

    @Override
    public MvpViewState getViewState() {
        return new DebugPanelViewState();
    }
}
