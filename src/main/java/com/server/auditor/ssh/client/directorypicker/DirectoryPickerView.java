/*
 * Callbacks a directory-picker presenter drives: setup and the last-directory list are replayed to
 * re-attached views, while opening the tree picker and returning a Host happen once per call.
 */
package com.server.auditor.ssh.client.directorypicker;

import com.server.auditor.ssh.client.models.Host;

import java.util.List;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface DirectoryPickerView extends MvpView {
    @AddToEndSingle
    void initViews();

    @AddToEndSingle
    void updateLastDirectoryItems(List<String> items);

    @OneExecution
    void openDocumentTreePicker();

    @OneExecution
    void sendResultViaListener(Host host);
}
