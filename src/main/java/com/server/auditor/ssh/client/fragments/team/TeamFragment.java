package com.server.auditor.ssh.client.fragments.team;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The team screen in its plainest form.
 */
public class TeamFragment extends TitledFragment {

    @Override
    public int getTitleResId() {
        return R.string.team_title;
    }
}
