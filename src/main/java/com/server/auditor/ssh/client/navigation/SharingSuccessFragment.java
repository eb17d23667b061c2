/*
 * Shows the success screen after a group is shared: the group as a single list row marked as
 * shared, plus a done button. In onCreate it gets the same activity-scoped GroupSharingViewModel
 * as SharingMessageFragment, and in onViewCreated it passes itself to updateFragmentView. Its
 * content is built in onGroupSelected, and the done click is forwarded back to the view model.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.BaseGroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class SharingSuccessFragment extends Fragment implements GroupSelectionCallback {
    private GroupSharingViewModel viewModel;

    /**
     * Calls setShared(true) on the passed model itself, so the caller's GroupDBModel object
     * changes too, before wrapping it as the only row. As on the confirmation screen, each call
     * adds one more spacing decoration, replaces the layout manager and adapter, and needs the
     * view to exist.
     */
    private final void setupSuccessGroupList(GroupDBModel item) {
        ArrayList<GroupListItem> groupItems = new ArrayList<>();
        item.setShared(true);
        groupItems.add(new BaseGroupItem(item));
        int spacing = getResources().getDimensionPixelSize(R.dimen.team_entities_vertical_spacing);
        GroupListAdapter adapter = new GroupListAdapter(groupItems);
        View view = getView();
        ((RecyclerView)(view == null ? null : view.findViewById(R.id.group_list_view))).addItemDecoration(new SpacingItemDecoration(0, spacing));
        View view2 = getView();
        ((RecyclerView) (view2 == null ? null : view2.findViewById(R.id.group_list_view))).setLayoutManager(new LinearLayoutManager(requireActivity()));
        View view3 = getView();
        ((RecyclerView)(view3 != null ? view3.findViewById(R.id.group_list_view) : null)).setAdapter(adapter);
    }

    /**
     * A static click target. It throws an uninitialized-property error if onCreate has not set the
     * view model, and otherwise forwards to onDoneClick.
     */
    private static final void handleDoneClick(SharingSuccessFragment fragment, View it) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");
        GroupSharingViewModel viewModel = fragment.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
            throw null;
        }
        viewModel.onDoneClick();
    }

    @Override
    public void onGroupSelected(GroupDBModel sharingGroup) {
        // Builds the list before wiring the done button. Both steps read getView, so this needs a
        // created view.
        Intrinsics.checkNotNullParameter(sharingGroup, "sharingGroup");
        setupSuccessGroupList(sharingGroup);
        View view = getView();
        ((MaterialButton) (view == null ? null : view.findViewById(R.id.done_button))).setOnClickListener((v) -> {
            handleDoneClick(this, v);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity context  = requireActivity();
        Intrinsics.checkNotNullExpressionValue(context, "requireActivity()");
        ViewModelProvider provider  = new ViewModelProvider(context);
        this.viewModel = (GroupSharingViewModel) provider.get(GroupSharingViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.group_sharing_success_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The field is set in onCreate, which runs before onViewCreated, so the null branch fires
        // only if that order is broken.
        GroupSharingViewModel viewModel = this.viewModel;
        if (viewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("groupSharingViewModel");
            throw null;
        }
        viewModel.updateFragmentView(this);
    }
}
