package com.server.auditor.ssh.client.fragments.adapters;

import android.content.Context;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hosts.list.items.HostItem;
import com.server.auditor.ssh.client.models.holders.CardViewHolder;

/**
 * Shows host items as card rows, each with the host's title, subtitle and a fixed active-host
 * icon.
 */
public class HostListAdapter extends BaseListAdapter<HostItem> {

    public HostListAdapter(Context context) {
        super(context);
    }

    @Override
    protected CardViewHolder getViewHolder(int i, View convertView) {
        // Filling the holder here, before getView stores it, means recycled rows are rebound with
        // this position's host every time.
        HostItem hostItem = getItem(i);
        CardViewHolder vh = super.getViewHolder(i, convertView);

        vh.header.setText(hostItem.getTitle(null));
        vh.footer.setText(hostItem.getSubtitle());
        vh.icon.setImageResource(R.drawable.ic_host_active);

        return vh;
    }
}
