/*
 * Fills an editor form from the model passed to newInstance, which must not be null. On Save it
 * copies the title, expression and chosen host back into that same model, sends it with putItem,
 * pops the screen and starts a full sync. The host spinner lists stored, not deleted hosts after a
 * blank entry. A null first element in the hosts list stands for that blank entry, so spinner
 * positions and list indexes are the same.
 */
package com.server.auditor.ssh.client.fragments.snippets;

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
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The port-knocking editor in its plainest form: the item's title, the host it knocks on (or
 * none) and its expression; Save stores them, starts a sync and goes back.
 */
public class CreatePortKnockingFragment extends TitledFragment {

    /**
     * Edited in place: save writes into this object before sending it.
     */
    private com.server.auditor.ssh.client.database.models.PortKnockingDBModel model;
    private final List<HostDBModel> hosts = new ArrayList<>();

    public static CreatePortKnockingFragment newInstance(com.server.auditor.ssh.client.database.models.PortKnockingDBModel model) {
        CreatePortKnockingFragment fragment = new CreatePortKnockingFragment();
        fragment.model = model;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View form = inflater.inflate(R.layout.port_knocking_editor_layout, view.findViewById(R.id.screen_items), true);
        ((TextView) form.findViewById(R.id.port_knocking_title)).setText(model.getTitle());
        ((TextView) form.findViewById(R.id.port_knocking_expression)).setText(model.getExpression());
        hosts.clear();
        // The null element keeps hosts aligned with labels, so position 0 means no host.
        hosts.add(null);
        hosts.addAll(AppDependencies.getInstance().getHostsDbAdapter().getItemListWhichNotDeleted());
        List<String> labels = new ArrayList<>();
        int selected = 0;
        for (HostDBModel host : hosts) {
            // A host without a title is listed by its address, and the null entry by an empty
            // label.
            labels.add(host == null ? "" : TextUtils.isEmpty(host.getTitle()) ? host.getAddress() : host.getTitle());
            // Example: a model host id of 7 that matches the second stored host selects position
            // 2. A null host id matches no host and leaves position 0.
            if (host != null && Objects.equals(model.getHostId(), host.getIdInDatabase())) {
                selected = labels.size() - 1;
            }
        }
        Spinner hostSpinner = form.findViewById(R.id.port_knocking_host);
        hostSpinner.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, labels));
        hostSpinner.setSelection(selected);
        form.findViewById(R.id.save_button).setOnClickListener(v -> save(form));
        return view;
    }

    private void save(View form) {
        model.setTitle(text(form, R.id.port_knocking_title));
        model.setExpression(text(form, R.id.port_knocking_expression));
        // The spinner position indexes hosts directly because of the leading null.
        HostDBModel host = hosts.get(((Spinner) form.findViewById(R.id.port_knocking_host)).getSelectedItemPosition());
        // Picking the blank entry clears the host id to null.
        model.setHostId(host != null ? host.getIdInDatabase() : null);
        // Always sent with putItem, since this editor is only ever given an existing model to
        // fill.
        AppDependencies.getInstance().getPortKnockingApiAdapter().putItem(model);
        getParentFragmentManager().popBackStack();
        AppDependencies.getInstance().getSyncServiceHelper().startFullSync();
    }

    @Override
    public int getTitleResId() {
        return R.string.port_knocking_title;
    }
}
