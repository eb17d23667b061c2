/*
 * Builds a host picker for a snippet: one check box per host returned by
 * getItemListWhichNotDeleted, each checked when its link to the snippet is already in
 * selectedHosts. The setters must run before the view is created, because onCreateView reads
 * selectedHosts and snippetItem to set the boxes. Done turns the checked boxes back into
 * SnippetHostDBModel links, matched to hosts by index, and passes them to the listener. Matching
 * uses SnippetHostDBModel's equals on links built by link().
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.models.SnippetItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the hosts a snippet runs on by default: the stored hosts, those the snippet has checked;
 * Done hands the checked ones to the listener.
 */
public class SnippetHostsPickerFragment extends Fragment {

    private SnippetItem snippetItem;
    private final List<SnippetHostDBModel> selectedHosts = new ArrayList<>();
    private CreateSnippetFragment.HostsSelectionListener hostsSelectionListener;

    public void setSnippetItem(SnippetItem snippetItem) {
        this.snippetItem = snippetItem;
    }

    /**
     * A null list leaves the selection empty; the list is copied, so later changes to the caller's
     * list do not reach the picker.
     */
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
        View view = inflater.inflate(R.layout.snippet_hosts_picker, container, false);
        ViewGroup list = view.findViewById(R.id.snippet_hosts_list);
        List<CheckBox> boxes = new ArrayList<>();
        // This same list is indexed again on Done, so boxes.get(i) always belongs to hosts.get(i).
        List<HostDBModel> hosts = AppDependencies.getInstance().getHostsDbAdapter().getItemListWhichNotDeleted();
        for (HostDBModel host : hosts) {
            CheckBox box = new CheckBox(requireContext());
            // TextUtils.isEmpty is true for both null and "", so a host without a title shows its
            // address.
            box.setText(TextUtils.isEmpty(host.getTitle()) ? host.getAddress() : host.getTitle());
            // With no snippet set, link() gives a null snippet id, so only selected entries that
            // also have a null snippet id match.
            box.setChecked(selectedHosts.contains(link(host)));
            list.addView(box);
            boxes.add(box);
        }
        view.findViewById(R.id.done_button).setOnClickListener(v -> {
            List<SnippetHostDBModel> checked = new ArrayList<>();
            for (int i = 0; i < hosts.size(); i++) {
                if (boxes.get(i).isChecked()) {
                    SnippetHostDBModel link = link(hosts.get(i));
                    // When an equal link was passed in through setSelectedHosts, that instance is
                    // handed back instead of the new one; otherwise the new link is used.
                    int kept = selectedHosts.indexOf(link);
                    checked.add(kept >= 0 ? selectedHosts.get(kept) : link);
                }
            }
            // Without a listener, Done builds the list and drops it.
            if (hostsSelectionListener != null) {
                hostsSelectionListener.onHostsSelected(checked);
            }
        });
        return view;
    }

    /**
     * The snippet's link to the host (no snippet id for a snippet not stored yet).
     */
    private SnippetHostDBModel link(HostDBModel host) {
        // A host's database id paired with the snippet's id, or with null while snippetItem is
        // unset.
        return new SnippetHostDBModel(snippetItem != null ? snippetItem.getId() : null, host.getIdInDatabase());
    }
}
