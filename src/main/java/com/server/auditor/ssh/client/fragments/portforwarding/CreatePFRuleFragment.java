/*
 * Builds an editor form inside the titled screen and fills it from the rule passed to newInstance,
 * or leaves it blank for a new rule. On Save it checks the form, copies every field into the rule
 * and sends it through the port-forwarding API adapter. The hosts field is a spinner of stored,
 * not deleted hosts with a blank first entry, so spinner positions run one ahead of the hosts
 * list. After sending, the screen pops itself off the back stack and a full sync starts.
 */
package com.server.auditor.ssh.client.fragments.portforwarding;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The port-forwarding rule editor in its plainest form: the stored host the rule runs over, its type
 * (local or remote), label, bound address, local port, destination host and remote port. Save stores
 * it (a new rule when it was given none) through the API adapter, starts a sync and goes back. The
 * host, the local port, the destination host and the remote port are required.
 */
public class CreatePFRuleFragment extends TitledFragment {

    /**
     * Spinner positions map to rule types by index: position 0 saves "L" and position 1 saves "R".
     */
    private static final List<String> TYPES = Arrays.asList("L", "R");

    /**
     * Null means the form creates a new rule; otherwise this same object is edited and sent back.
     */
    private RuleDBModel rule;
    private final List<HostDBModel> hosts = new ArrayList<>();

    public static CreatePFRuleFragment newInstance(RuleDBModel rule) {
        CreatePFRuleFragment fragment = new CreatePFRuleFragment();
        fragment.rule = rule;
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.pf_rule_editor_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View form = inflater.inflate(R.layout.pf_rule_editor_layout, view.findViewById(R.id.screen_items), true);
        // Cleared first so that a recreated view does not append the hosts a second time.
        hosts.clear();
        hosts.addAll(AppDependencies.getInstance().getHostsDbAdapter().getItemListWhichNotDeleted());
        List<String> hostNames = new ArrayList<>();
        // The blank entry at position 0 stands for no host chosen, which save rejects.
        hostNames.add("");
        int selected = 0;
        for (HostDBModel host : hosts) {
            // A host without a title is listed by its address.
            hostNames.add(TextUtils.isEmpty(host.getTitle()) ? host.getAddress() : host.getTitle());
            // Example: if the rule's host id equals the id of the second stored host, that host
            // sits at spinner position 2, one past its list index, and that position is
            // preselected.
            if (rule != null && rule.getHostId() != null && rule.getHostId() == host.getIdInDatabase()) {
                selected = hostNames.size() - 1;
            }
        }
        Spinner hostChoice = form.findViewById(R.id.pf_rule_host);
        hostChoice.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, hostNames));
        hostChoice.setSelection(selected);
        if (rule != null) {
            ((Spinner) form.findViewById(R.id.pf_rule_type)).setSelection(Math.max(0, TYPES.indexOf(rule.getType())));
            ((TextView) form.findViewById(R.id.pf_rule_label)).setText(rule.getLabel());
            ((TextView) form.findViewById(R.id.pf_rule_bound_address)).setText(rule.getBoundAddress());
            ((TextView) form.findViewById(R.id.pf_rule_local_port)).setText(portText(rule.getLocalPort()));
            ((TextView) form.findViewById(R.id.pf_rule_remote_host)).setText(rule.getHost());
            ((TextView) form.findViewById(R.id.pf_rule_remote_port)).setText(portText(rule.getRemotePort()));
        }
        form.findViewById(R.id.save_button).setOnClickListener(v -> save(form));
        return view;
    }

    /**
     * Ports of zero or less, such as the 0 a new rule starts with, show as an empty field instead
     * of "0".
     */
    private static String portText(int port) {
        return port > 0 ? String.valueOf(port) : "";
    }

    private void save(View form) {
        String type = TYPES.get(((Spinner) form.findViewById(R.id.pf_rule_type)).getSelectedItemPosition());
        // The single & evaluates all three checks instead of stopping at the first empty field.
        boolean filled = isFilled(form, R.id.pf_rule_local_port) & isFilled(form, R.id.pf_rule_remote_host)
                & isFilled(form, R.id.pf_rule_remote_port);
        int hostPosition = ((Spinner) form.findViewById(R.id.pf_rule_host)).getSelectedItemPosition();
        ((TextView) form.findViewById(R.id.pf_rule_host_title)).setError(hostPosition > 0 ? null : getString(R.string.required_field));
        // Nothing is saved while a required field is empty or the blank host entry at position 0
        // is selected. The host error set just above is cleared again on a later Save once a host
        // is picked.
        if (!filled || hostPosition <= 0) {
            return;
        }
        // A new rule starts with null fields and zero ports, and every field is overwritten below.
        RuleDBModel edited = rule != null ? rule : new RuleDBModel(null, null, null, null, 0, null, 0);
        // Subtracting one undoes the blank first entry: position 3 picks hosts.get(2).
        edited.setHostId(hosts.get(hostPosition - 1).getIdInDatabase());
        edited.setType(type);
        edited.setLabel(text(form, R.id.pf_rule_label));
        edited.setBoundAddress(text(form, R.id.pf_rule_bound_address));
        edited.setLocalPort(Integer.parseInt(text(form, R.id.pf_rule_local_port)));
        edited.setHost(text(form, R.id.pf_rule_remote_host));
        edited.setRemotePort(Integer.parseInt(text(form, R.id.pf_rule_remote_port)));
        // An existing rule is sent with putItem and a new one with postItem.
        if (rule != null) {
            AppDependencies.getInstance().getPfApiAdapter().putItem(edited);
        } else {
            AppDependencies.getInstance().getPfApiAdapter().postItem(edited);
        }
        getParentFragmentManager().popBackStack();
        AppDependencies.getInstance().getSyncServiceHelper().startFullSync();
    }
}
