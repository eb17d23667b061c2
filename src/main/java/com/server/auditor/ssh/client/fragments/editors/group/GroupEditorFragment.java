package com.server.auditor.ssh.client.fragments.editors.group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;
import com.server.auditor.ssh.client.utils.sync.GroupSharingRequest;

/**
 * The group editor in its plainest form: the title of one group (by local id), or of a new group in
 * the parent group it is given. Save stores it, starts a sync and goes back. A signed-in account can
 * share a stored group, and change how a shared group shares its credentials.
 */
public class GroupEditorFragment extends TitledFragment {

    public static GroupEditorFragment newInstance(long groupId) {
        GroupEditorFragment fragment = new GroupEditorFragment();
        android.os.Bundle arguments = new android.os.Bundle();
        arguments.putLong("group_id", groupId);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The editor of a new group, stored in the parent group (null for the top level).
     */
    public static GroupEditorFragment newGroup(Long parentGroupId) {
        GroupEditorFragment fragment = newInstance(0);
        if (parentGroupId != null) {
            fragment.requireArguments().putLong("parent_group_id", parentGroupId);
        }
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.group_editor_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View form = inflater.inflate(R.layout.group_editor_layout, view.findViewById(R.id.screen_items), true);
        Bundle arguments = requireArguments();
        GroupDBModel stored = AppDependencies.getInstance().getGroupDbAdapter().getItemByLocalId(arguments.getLong("group_id"));
        GroupDBModel group = stored != null ? stored : new GroupDBModel("",
                arguments.containsKey("parent_group_id") ? arguments.getLong("parent_group_id") : null, null, null);
        ((TextView) form.findViewById(R.id.group_title)).setText(group.getTitle());
        form.findViewById(R.id.save_button).setOnClickListener(v -> {
            if (isFilled(form, R.id.group_title)) {
                group.setTitle(text(form, R.id.group_title));
                if (stored != null) {
                    AppDependencies.getInstance().getGroupApiAdapter().putItem(group);
                } else {
                    AppDependencies.getInstance().getGroupApiAdapter().postItem(group);
                }
                getParentFragmentManager().popBackStack();
                AppDependencies.getInstance().getSyncServiceHelper().startFullSync();
            }
        });
        // a signed-in account shares the group with its team (without an account, sharing starts a team
        // trial), and then chooses how it shares the credentials
        GroupSharingRequest sharing = new GroupSharingRequest(requireActivity(), null, AppDependencies.getInstance().getSyncServiceHelper());
        View share = form.findViewById(R.id.share_group_button);
        share.setVisibility(stored != null && !group.isShared() ? View.VISIBLE : View.GONE);
        share.setOnClickListener(v -> sharing.shareGroup(group));
        View sharingMode = form.findViewById(R.id.sharing_mode_button);
        sharingMode.setVisibility(group.isShared() ? View.VISIBLE : View.GONE);
        sharingMode.setOnClickListener(v -> sharing.chooseSharingMode(group));
        return view;
    }
}
