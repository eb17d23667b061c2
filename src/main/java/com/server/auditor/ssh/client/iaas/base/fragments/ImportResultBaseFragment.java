/*
 * Result screen of a cloud import: the form sets hosts, group and tags before showing it, onCreate
 * stores them once through the database adapters from AppDependencies, and onCreateView lists each
 * host under a title with the count. Subclasses supply only the two title strings, the single one
 * for exactly one host and the plural one otherwise, zero included.
 */
package com.server.auditor.ssh.client.iaas.base.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.TagDBModel;
import com.server.auditor.ssh.client.database.models.TagHostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.iaas.base.ImportedHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the imported hosts in their group, with the chosen tags, and shows how many came in.
 */
public abstract class ImportResultBaseFragment extends Fragment {

    private List<ImportedHost> importedHosts = new ArrayList<>();
    private GroupDBModel group;
    /**
     * Holds TagDBModel items or any other objects; for the others String.valueOf becomes the title
     * of a new tag.
     */
    private List<?> tags = new ArrayList<>();
    /**
     * Keeps a second onCreate on the same instance from adding the hosts again.
     */
    private boolean stored;

    public void setImportedHosts(List<ImportedHost> importedHosts) {
        this.importedHosts = importedHosts;
    }

    public void setGroup(GroupDBModel group) {
        this.group = group;
    }

    public void setTags(List<?> tags) {
        this.tags = tags;
    }

    public int getTitleResId() {
        return importedHosts.size() == 1 ? getOneHostTitleRes() : getManyHostsTitleRes();
    }

    protected abstract int getManyHostsTitleRes();

    protected abstract int getOneHostTitleRes();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!stored) {
            storeHosts();
            stored = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.titled_screen_layout, container, false);
        ((TextView) view.findViewById(R.id.screen_title)).setText(getString(getTitleResId(), importedHosts.size()));
        LinearLayout items = view.findViewById(R.id.screen_items);
        for (ImportedHost host : importedHosts) {
            TextView item = new TextView(requireContext());
            item.setText(host.toString());
            items.addView(item);
        }
        return view;
    }

    private void storeHosts() {
        AppDependencies dependencies = AppDependencies.getInstance();
        Long groupId = null;
        // The group row is added only when there are hosts to put in it; otherwise groupId stays
        // null.
        if (group != null && !importedHosts.isEmpty()) {
            groupId = dependencies.getGroupDbAdapter().add(group);
        }
        List<Long> tagIds = new ArrayList<>();
        for (Object tag : tags) {
            TagDBModel tagModel = tag instanceof TagDBModel ? (TagDBModel) tag : new TagDBModel(String.valueOf(tag));
            // A tag with a database id above 0 is reused; any other is added first, so each tag
            // ends up as one id.
            tagIds.add(tagModel.getIdInDatabase() > 0 ? tagModel.getIdInDatabase() : dependencies.getTagDbAdapter().add(tagModel));
        }
        for (ImportedHost importedHost : importedHosts) {
            // Each host gets its own new SSH config row with all three values null, and the host
            // row links to it and to the group.
            long sshConfigId = dependencies.getSshConfigDbAdapter().add(new SshRemoteConfigDBModel(null, null, null));
            long hostId = dependencies.getHostsDbAdapter().add(
                    new HostDBModel(importedHost.getLabel(), importedHost.getHost(), groupId, sshConfigId, null));
            // Every host is linked to every tag, e.g. 2 hosts and 3 tags give 6 TagHostDBModel
            // rows.
            for (Long tagId : tagIds) {
                dependencies.getTagHostDbAdapter().add(new TagHostDBModel(tagId, hostId));
            }
        }
    }
}
