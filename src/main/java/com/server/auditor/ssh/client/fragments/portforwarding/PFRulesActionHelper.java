package com.server.auditor.ssh.client.fragments.portforwarding;

import android.app.Activity;

import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

import java.util.List;

/**
 * The port-forwarding list's data and taps; the screen that owns it decides what a tap opens.
 */
public abstract class PFRulesActionHelper {

    public interface Listener {
        void onRulesChanged();

        void showMessage(String message);
    }

    private final Activity activity;
    private final Listener listener;
    private final PFRulesDBAdapter rulesDbAdapter;

    protected PFRulesActionHelper(Activity activity, Listener listener, PFRulesDBAdapter rulesDbAdapter) {
        this.activity = activity;
        this.listener = listener;
        this.rulesDbAdapter = rulesDbAdapter;
    }

    public List<RuleDBModel> getRules() {
        return rulesDbAdapter.getItemListWhichNotDeleted();
    }

    public abstract void onRuleClick(long id, RuleDBModel rule);
}
