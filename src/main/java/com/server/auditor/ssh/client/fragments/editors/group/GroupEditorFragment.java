package com.server.auditor.ssh.client.fragments.editors.group;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The group editor in its plainest form: it opens for one group's local id.
 */
public class GroupEditorFragment extends TitledFragment {

    public static GroupEditorFragment newInstance(long groupId) {
        GroupEditorFragment fragment = new GroupEditorFragment();
        android.os.Bundle arguments = new android.os.Bundle();
        arguments.putLong("group_id", groupId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.group_editor_title;
    }
}
