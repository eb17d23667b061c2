/*
 * Shows the target group and the hosts to move into it, filled by the activity-scoped
 * GroupSharingViewModel through the HostsMoveListener callback. The view model is fetched in
 * onCreate. Once the view exists, onViewCreated hands this fragment to it with updateFragmentView.
 * onHostsMoved then sets the title, builds a one-row group list and a host list from otherHosts,
 * and routes both buttons back to the view model.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.BaseGroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItem;
import com.server.auditor.ssh.client.models.Host;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts going into a shared group: the group and the hosts that move, with "move and share" and
 * cancel.
 */
public final class GroupSharingFailureFragment extends Fragment implements HostsMoveListener {

    private GroupSharingViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Activity scope means the view model and its state outlive this fragment and are shared
        // with any other fragment of the activity that asks for it.
        viewModel = new ViewModelProvider(requireActivity()).get(GroupSharingViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.group_sharing_move_hosts_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered only after the view exists, because onHostsMoved calls requireView and looks
        // up views by id.
        viewModel.updateFragmentView(this);
    }

    @Override
    public void onHostsMoved(GroupDBModel group, List<? extends Host> hosts, List<? extends Host> otherHosts) {
        // requireView throws if this runs before onViewCreated or after onDestroyView.
        View view = requireView();
        ((TextView) view.findViewById(R.id.title_text)).setText(getString(R.string.group_sharing_subtitle_text, group.getTitle()));
        // The group list always has exactly one row, the target group, bound through
        // GroupListAdapter's group branch.
        ArrayList<GroupListItem> groupItems = new ArrayList<>();
        groupItems.add(new BaseGroupItem(group));
        showList(view.findViewById(R.id.group_list_view), groupItems);
        ArrayList<GroupListItem> hostItems = new ArrayList<>();
        // Only otherHosts become rows. Each one is wrapped in a HostItem so the adapter binds it
        // as a host.
        for (Host host : otherHosts) {
            hostItems.add(new HostItem(host));
        }
        showList(view.findViewById(R.id.hosts_list_view), hostItems);
        // Both buttons only forward to the view model, which decides the next screen.
        view.findViewById(R.id.move_and_share_button).setOnClickListener(v -> viewModel.onMoveAndShareClick());
        view.findViewById(R.id.cancel_button).setOnClickListener(v -> viewModel.onCancelClick());
    }

    private void showList(RecyclerView list, ArrayList<GroupListItem> items) {
        // Each call sets a new layout manager and adapter, so a repeated onHostsMoved rebuilds
        // both lists instead of updating them.
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new GroupListAdapter(items));
    }
}
