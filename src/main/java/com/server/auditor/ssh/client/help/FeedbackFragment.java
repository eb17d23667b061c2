package com.server.auditor.ssh.client.help;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The help and feedback section in its plainest form.
 */
public class FeedbackFragment extends TitledFragment {

    @Override
    public int getTitleResId() {
        return R.string.feedback;
    }
}
