package com.server.auditor.ssh.client.fragments.portforwarding;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The Port Forwarding section in its plainest form: the stored rules; a tap opens the editor.
 */
public class PFRulesFragment extends TitledFragment {

    private PFRulesActionHelper rulesActionHelper;

    public void setRulesActionHelper(PFRulesActionHelper rulesActionHelper) {
        this.rulesActionHelper = rulesActionHelper;
    }

    public void reloadRules() {
        refreshItems();
    }

    @Override
    protected void onBindItems() {
        if (rulesActionHelper == null) {
            return;
        }
        for (RuleDBModel rule : rulesActionHelper.getRules()) {
            String label = rule.getLabel() != null && !rule.getLabel().isEmpty() ? rule.getLabel()
                    : rule.getLocalPort() + " → " + rule.getHost() + ":" + rule.getRemotePort();
            addItem(label, v -> rulesActionHelper.onRuleClick(rule.getIdInDatabase(), rule));
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.port_forwarding;
    }
}
