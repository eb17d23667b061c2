/*
 * Binds a list of GroupListItem rows into host_list_item rows for a RecyclerView.
 * onCreateViewHolder inflates a row and hides its check mark. onBindViewHolder chooses the binding
 * by the item's runtime class: BaseGroupItem rows go through bindGroup, and HostItem rows get the
 * host's header text, address and OS icon.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.fragments.hostngroups.BaseGroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupListItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItem;
import com.server.auditor.ssh.client.icons.OsIconProvider;
import com.server.auditor.ssh.client.icons.OsIcons;
import com.server.auditor.ssh.client.models.Host;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * The group and host rows of the sharing screens: a group with its icon (shared or not) and host
 * count, a host with its address.
 */
public class GroupListAdapter extends RecyclerView.Adapter<SimpleViewHolder> {

    /**
     * Held by reference and owned by the caller, so changes to it show up only after the matching
     * notify call.
     */
    private final ArrayList<GroupListItem> items;

    public GroupListAdapter(ArrayList<GroupListItem> items) {
        this.items = items;
    }

    @NonNull
    @Override
    public SimpleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.host_list_item, parent, false);
        // The check mark is hidden once, at creation. No bind shows it again, so recycled rows
        // stay without it.
        row.findViewById(R.id.swivel_check).setVisibility(View.GONE);
        return new SimpleViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull SimpleViewHolder holder, int position) {
        View row = holder.itemView;
        GroupListItem item = items.get(position);
        // Items of any other GroupListItem kind are not bound, so a recycled row keeps its
        // previous contents. A new kind needs its own branch here.
        if (item instanceof BaseGroupItem) {
            // bindGroup is static so other screens can fill a group row the same way.
            // MessageFormat formats the nested host count with locale grouping, so if
            // hosts_plurals uses {0}, a count of 1234 shows as 1,234 in an English locale.
            bindGroup(row, ((BaseGroupItem) item).getGroup());
        } else if (item instanceof HostItem) {
            // The footer shows the host's address, and the icon is the active icon for the host's
            // OS model type.
            Host host = ((HostItem) item).getHost();
            ((TextView) row.findViewById(R.id.header_text)).setText(host.getHeaderText());
            ((TextView) row.findViewById(R.id.footer_text)).setText(host.getHost());
            ((ImageView) row.findViewById(R.id.imageView)).setImageDrawable(OsIcons.forOsModelType(host.getOsModelType()).getActiveIcon(row.getContext()));
        }
    }

    /**
     * Fills a group row: the title, the host count and the icon of a shared or a plain group.
     */
    public static void bindGroup(View row, GroupDBModel group) {
        ((TextView) row.findViewById(R.id.header_text)).setText(group.getTitle());
        ((TextView) row.findViewById(R.id.footer_text)).setText(MessageFormat.format(
                row.getContext().getString(R.string.hosts_plurals), group.getCountAllNestedHosts()));
        ((ImageView) row.findViewById(R.id.imageView)).setImageDrawable(
                (group.isShared() ? OsIconProvider.SHARED_GROUP : OsIconProvider.GROUP).getDrawable(row.getContext()));
    }

    @Override
    public int getItemCount() {
        // One row per item. Group and host rows share one view type because getItemViewType is not
        // overridden.
        return items.size();
    }
}
