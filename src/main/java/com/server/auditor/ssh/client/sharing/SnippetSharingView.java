/*
 * View contract for picking snippets to share: the snippet list is replayed to re-attached views,
 * while navigating to the process screen or back runs once per call.
 */
package com.server.auditor.ssh.client.sharing;

import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SnippetSharingView extends MvpView {

    @OneExecution
    void navigateSnippetSharingProcessScreen(long[] ids);

    @OneExecution
    void navigateBack();

    @AddToEndSingle
    void initViews(List<? extends SnippetItem> items);
}
