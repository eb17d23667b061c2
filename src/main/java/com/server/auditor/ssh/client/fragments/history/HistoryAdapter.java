/*
 * The owner prepares a flat list in which items without a connection are day headers and the rest
 * are past connections. While loading is on, the adapter reports one extra trailing row that has
 * no Item behind it. Selection is kept by position, so it is tied to the current list and must be
 * cleared when the items change. The owner toggles loading and calls refresh to redraw.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.holders.BaseItemHolder;
import com.server.auditor.ssh.client.fragments.holders.CheckableItemHolder;
import com.server.auditor.ssh.client.fragments.hostngroups.HostBucketsView;
import com.server.auditor.ssh.client.models.UsedHost;

import java.util.ArrayList;
import java.util.List;

/**
 * History rows: day headers (view type 0) and past connections (view type 1), plus a progress row
 * while a next page loads. Connections can be selected.
 */
class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each constructor sets exactly one of title and connection, and the view type follows from
     * which one is set.
     */
    static class Item {
        final String title;
        final UsedHost connection;

        Item(String title) {
            this.title = title;
            this.connection = null;
        }

        Item(UsedHost connection) {
            this.title = null;
            this.connection = connection;
        }

        int getViewType() {
            return connection == null ? 0 : 1;
        }
    }

    /**
     * Comes after header type 0 and connection type 1, and is used only for the row past the end
     * of items.
     */
    private static final int LOADING_VIEW_TYPE = 2;

    private final List<Item> items;
    private final HostBucketsView listener;
    /**
     * Maps a position to true; unselected positions are deleted rather than stored as false, so
     * size() is the selection count.
     */
    private final SparseBooleanArray selected = new SparseBooleanArray();
    private boolean loading = false;
    private long animationDuration = 0;

    HistoryAdapter(List<Item> items, HostBucketsView listener) {
        this.items = items;
        this.listener = listener;
    }

    /**
     * This changes getItemCount, so the progress row appears or goes away only after refresh.
     */
    void setLoading(boolean loading) {
        this.loading = loading;
    }

    void refresh() {
        notifyDataSetChanged();
    }

    void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    long getAnimationDuration() {
        return animationDuration;
    }

    /**
     * A second call on the same position unselects it. Only that row is redrawn.
     */
    void selectPosition(int position) {
        if (selected.get(position, false)) {
            selected.delete(position);
        } else {
            selected.put(position, true);
        }
        notifyItemChanged(position);
    }

    boolean isSelected(int position) {
        return selected.get(position, false);
    }

    int getSelectionCount() {
        return selected.size();
    }

    /**
     * SparseBooleanArray keeps its keys sorted, so positions come back in ascending order.
     */
    List<Integer> getSelectedPositions() {
        List<Integer> positions = new ArrayList<>(selected.size());
        for (int i = 0; i < selected.size(); i++) {
            positions.add(selected.keyAt(i));
        }
        return positions;
    }

    /**
     * Sends no notification; the owner redraws the rows, for example with refresh.
     */
    void clearSelection() {
        selected.clear();
    }

    @Override
    public int getItemCount() {
        // Example: 12 items while loading gives 13, and position 12 is the progress row.
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? items.get(position).getViewType() : LOADING_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 0:
                return new HeaderHolder(inflater.inflate(R.layout.header, parent, false));
            case 1:
                return new ConnectionHolder(inflater.inflate(R.layout.hosts_recycler_item, parent, false), listener);
            // The progress row needs no binding, so an anonymous holder over its layout is enough.
            default:
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.history_loading_item, parent, false)) {
                };
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only header and connection holders extend BaseItemHolder, so the progress row is skipped
        // and items.get never reads past the end of the list.
        if (holder instanceof BaseItemHolder) {
            ((BaseItemHolder<Item>) holder).bind(items.get(position), isSelected(position));
        }
    }

    private static class HeaderHolder extends BaseItemHolder<Item> {
        HeaderHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Item item, boolean selected) {
            ((TextView) itemView.findViewById(R.id.header_text)).setText(item.title);
        }
    }

    private static class ConnectionHolder extends CheckableItemHolder<Item> {
        ConnectionHolder(View itemView, HostBucketsView listener) {
            super(itemView, listener);
        }

        @Override
        protected void bindItem(Item item, boolean checked) {
            // Only items built with a UsedHost get this holder, so connection is set; the alias
            // goes above the address.
            getHeaderText().setText(item.connection.getAlias());
            getFooterText().setText(item.connection.getHost());
            getIconImage().setImageResource(R.drawable.ic_history_circle);
        }
    }
}
