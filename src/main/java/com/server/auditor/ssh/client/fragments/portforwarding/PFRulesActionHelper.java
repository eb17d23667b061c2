package com.server.auditor.ssh.client.fragments.portforwarding;

import android.app.Activity;

import com.crystalnix.termius.libtermius.wrappers.PortForwardingSession;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.adapters.PFRulesDBAdapter;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.models.Host;

import java.util.List;

/**
 * The port-forwarding list's data and taps (the screen that owns it decides what a tap opens), and the
 * start and stop of a rule.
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

    /**
     * Opens the rule's editor; a null rule opens it for a new rule.
     */
    public abstract void onRuleClick(long id, RuleDBModel rule);

    public boolean isRuleRunning(RuleDBModel rule) {
        return SessionManager.getInstance().getPFSessionByRule(rule.getIdInDatabase()) != null;
    }

    /**
     * Stops the rule's port-forwarding session when it runs, else starts one over the rule's host; why
     * it could not start, or failed, is shown as a message.
     */
    public void toggleRule(RuleDBModel rule) {
        PortForwardingSession session = SessionManager.getInstance().getPFSessionByRule(rule.getIdInDatabase());
        if (session != null) {
            SessionManager.getInstance().disconnectPFSession(activity, session.getId());
            return;
        }
        Host host = rule.getHostId() == null ? null
                : AppDependencies.getInstance().getDataSynchronizer().getHostById(rule.getHostId());
        if (host == null) {
            listener.showMessage(activity.getString(R.string.pf_rule_no_host));
            return;
        }
        SessionManager.getInstance().startPFSession(activity, host, rule,
                error -> listener.showMessage(error.getMessage() != null ? error.getMessage() : error.toString()));
    }
}
