/*
 * Lists the port-forwarding rules the helper supplies, with two rows per rule: a label row that
 * opens the rule and a Start or Stop row that toggles its session. The helper must be set before
 * the view is created and before items bind; otherwise neither the new-rule button nor the rows
 * appear. The new-rule button is added to the activity's floating menu and calls the helper with
 * id 0 and a null rule.
 */
package com.server.auditor.ssh.client.fragments.portforwarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The Port Forwarding section in its plainest form: the stored rules, a tap opens the editor, and below
 * each its Start or Stop; the floating menu offers a new rule.
 */
public class PFRulesFragment extends TitledFragment {

    private PFRulesActionHelper rulesActionHelper;

    public void setRulesActionHelper(PFRulesActionHelper rulesActionHelper) {
        this.rulesActionHelper = rulesActionHelper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        FloatingActionMenu floatingMenu = requireActivity().findViewById(R.id.floating_action_menu);
        if (floatingMenu != null && rulesActionHelper != null) {
            FloatingActionButton button = (FloatingActionButton) inflater.inflate(R.layout.pf_new_rule_menu_button, floatingMenu, false);
            button.setOnClickListener(v -> {
                // Closes the menu without animation before the editor opens.
                floatingMenu.close(false);
                rulesActionHelper.onRuleClick(0, null);
            });
            floatingMenu.addMenuButton(button);
            floatingMenu.showMenuButton(false);
        }
        return view;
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
            // Without a label, the row shows the local port, the host and the remote port, for
            // example 8080 → db:5432.
            String label = rule.getLabel() != null && !rule.getLabel().isEmpty() ? rule.getLabel()
                    : rule.getLocalPort() + " → " + rule.getHost() + ":" + rule.getRemotePort();
            addItem(label, v -> rulesActionHelper.onRuleClick(rule.getIdInDatabase(), rule));
            // The Start or Stop text is read from the session state when items bind, so
            // reloadRules must refresh the items before a change shows.
            addItem(getString(rulesActionHelper.isRuleRunning(rule) ? R.string.pf_rule_stop : R.string.pf_rule_start),
                    v -> rulesActionHelper.toggleRule(rule));
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.port_forwarding;
    }
}
