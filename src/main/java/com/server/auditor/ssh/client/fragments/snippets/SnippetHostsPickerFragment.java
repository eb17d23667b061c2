package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the hosts a snippet runs on by default (plainest form: it opens and shows its title).
 */
public class SnippetHostsPickerFragment extends Fragment {

    private SnippetItem snippetItem;
    private final List<SnippetHostDBModel> selectedHosts = new ArrayList<>();
    private CreateSnippetFragment.HostsSelectionListener hostsSelectionListener;

    public void setSnippetItem(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }

    public void setSelectedHosts(List<SnippetHostDBModel> hosts) {
        selectedHosts.clear();
        if (hosts != null) {
            selectedHosts.addAll(hosts);
        }
    }

    public void setHostsSelectionListener(CreateSnippetFragment.HostsSelectionListener listener) {
        this.hostsSelectionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.snippet_hosts_picker, container, false);
    }
}
