/*
 * Display commands for a details screen built on SecureView. Label and details stay in the view
 * state for a reattached view, and the other calls run once.
 */
package com.server.auditor.ssh.client.view;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface DetailsView extends SecureView {

    @AddToEndSingle
    void showLabel(String label);

    @OneExecution
    void showSubtitle(String subtitle);

    @OneExecution
    void hideContent();

    @AddToEndSingle
    void showDetails(String name, String host, String save);

    @OneExecution
    void showEmptyState();

    @OneExecution
    void showDescription(String description);
}
