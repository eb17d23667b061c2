package com.server.auditor.ssh.client.navigation;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The drawer's log-in section in its plainest form.
 */
public class LoginFragment extends TitledFragment {

    @Override
    public int getTitleResId() {
        return R.string.login;
    }
}
