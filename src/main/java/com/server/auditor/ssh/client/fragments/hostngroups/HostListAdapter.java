/*
 * setItems replaces all rows, clears the selection, stores the search words and redraws
 * everything, so selected positions only ever refer to the current list. The holder is chosen by
 * view type. After the holder binds its item, group rows also get their group details from
 * GroupListAdapter.bindGroup, and plain rows get their title.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.holders.BaseItemHolder;
import com.server.auditor.ssh.client.fragments.holders.DragItemHolder;
import com.server.auditor.ssh.client.fragments.holders.HeaderItemHolder;
import com.server.auditor.ssh.client.fragments.holders.HostItemHolder;
import com.server.auditor.ssh.client.fragments.holders.PlainItemHolder;
import com.server.auditor.ssh.client.navigation.GroupListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of the Hosts section: section titles, groups, hosts (with their running sessions and
 * the search words highlighted) and the way up. Taps, long presses and row selection go to the
 * screen; a dragged row can be dropped on a group row.
 */
public class HostListAdapter extends RecyclerView.Adapter<BaseItemHolder<?>> {

    /**
     * What the list is for: the Hosts section, or picking a host for SFTP (no session counts).
     */
    public enum SelectionMode {
        HOSTS,
        SFTP
    }

    /**
     * Rows are copied into this list, so later changes to the caller's list do not reach the
     * adapter.
     */
    private final List<GroupListItem> items = new ArrayList<>();
    private final Set<Integer> selectedPositions = new HashSet<>();
    private final SelectionMode selectionMode;
    private final HostBucketsView listener;
    private final View.OnDragListener dragListener;
    /**
     * An empty array means there are no words to highlight.
     */
    private String[] searchSequence = new String[0];

    public HostListAdapter(SelectionMode selectionMode, HostBucketsView listener, View.OnDragListener dragListener) {
        this.selectionMode = selectionMode;
        this.listener = listener;
        this.dragListener = dragListener;
    }

    /**
     * The selection is dropped because an old position may now point at a different row.
     */
    public void setItems(List<? extends GroupListItem> newItems, String[] searchSequence) {
        items.clear();
        items.addAll(newItems);
        selectedPositions.clear();
        this.searchSequence = searchSequence;
        notifyDataSetChanged();
    }

    public GroupListItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Selects the row or takes it out of the selection; true when it is selected now.
     */
    public boolean toggleSelection(int position) {
        // remove returns false when the position was not selected, and then it is added. Example:
        // toggling 4 twice leaves it unselected.
        if (!selectedPositions.remove(position)) {
            selectedPositions.add(position);
        }
        return selectedPositions.contains(position);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public BaseItemHolder<?> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Header rows use their own layout but still accept drags.
        if (viewType == GroupListItem.TYPE_HEADER) {
            return new HeaderItemHolder(inflater.inflate(R.layout.header, parent, false), dragListener);
        }
        // Host, plain and group rows share one layout.
        View row = inflater.inflate(R.layout.host_list_item, parent, false);
        if (viewType == GroupListItem.TYPE_HOST) {
            // Host rows keep the check view; the extra flag is true only when picking a host for
            // SFTP.
            return new HostItemHolder(row, listener, selectionMode, selectionMode == SelectionMode.SFTP, dragListener);
        }
        // Plain and group rows hide the check view, so they show no selection flip.
        row.findViewById(R.id.swivel_check).setVisibility(View.GONE);
        if (viewType == GroupListItem.TYPE_PLAIN) {
            return new PlainItemHolder(row, listener);
        }
        // Any other view type is treated as a group row: it takes drags, and a long press goes to
        // the screen.
        DragItemHolder holder = new DragItemHolder(row, listener, dragListener);
        // getAdapterPosition is negative while the row is being removed or is not laid out yet;
        // such long presses are not consumed. The screen gets no point and a listener that ignores
        // check changes.
        row.findViewById(R.id.clickable_layout).setOnLongClickListener(view -> holder.getAdapterPosition() >= 0
                && listener.onItemLongClick(holder.getAdapterPosition(), null, (checked, duration) -> { }));
        return holder;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onBindViewHolder(@NonNull BaseItemHolder<?> holder, int position) {
        GroupListItem item = items.get(position);
        // Set before bind, so bind already has the current search words.
        if (holder instanceof HostItemHolder) {
            ((HostItemHolder) holder).setSearchSequence(searchSequence);
        }
        ((BaseItemHolder) holder).bind(item, selectedPositions.contains(position));
        View row = holder.itemView;
        // Runs after the holder's own bind and writes the group details or the plain title into
        // the same row view.
        if (item instanceof BaseGroupItem) {
            GroupListAdapter.bindGroup(row, ((BaseGroupItem) item).getGroup());
        } else if (item instanceof PlainItem) {
            ((TextView) row.findViewById(R.id.header_text)).setText(((PlainItem) item).getTitle());
        }
    }
}
