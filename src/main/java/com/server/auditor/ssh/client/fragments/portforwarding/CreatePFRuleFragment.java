package com.server.auditor.ssh.client.fragments.portforwarding;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The port-forwarding rule editor in its plainest form.
 */
public class CreatePFRuleFragment extends TitledFragment {

    private com.server.auditor.ssh.client.database.models.RuleDBModel rule;

    public static CreatePFRuleFragment newInstance(com.server.auditor.ssh.client.database.models.RuleDBModel rule) {
        CreatePFRuleFragment fragment = new CreatePFRuleFragment();
        fragment.rule = rule;
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.pf_rule_editor_title;
    }
}
