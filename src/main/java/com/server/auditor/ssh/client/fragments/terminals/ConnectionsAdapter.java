/*
 * Shows running terminal sessions in a RecyclerView, as list rows or as grid cards. The adapter
 * keeps the list it is given, not a copy. Selection state comes from SelectableAdapter by
 * position. Each holder sends clicks, long clicks, context clicks and disconnect taps to one
 * ItemClickListener with the row's current adapter position. The click callbacks also receive the
 * holder's setChecked, so the listener can switch that row between icon and checker.
 */
package com.server.auditor.ssh.client.fragments.terminals;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.sftp.adapters.SelectableAdapter;

import java.util.List;

/**
 * The running terminal sessions as rows (list mode) or cards (grid mode); selection is kept by
 * position.
 */
public class ConnectionsAdapter extends SelectableAdapter<ConnectionsAdapter.ConnectionHolder> {

    /**
     * Callbacks for row events, each keyed by the row's adapter position at the moment of the
     * event.
     */
    public interface ItemClickListener {
        void onItemClick(int position, CheckedChangeListener checkedChangeListener);

        /**
         * The point argument is always null from this adapter; the return value tells the view
         * whether the long click was consumed.
         */
        boolean onItemLongClick(int position, Point point, CheckedChangeListener checkedChangeListener);

        boolean onItemContextClick(int position, CheckedChangeListener checkedChangeListener);

        /**
         * Sent by the row's disconnect button, not by a tap on the row.
         */
        void disconnectItem(int position);
    }

    public static class ConnectionItem {
        public final BaseConnection connection;

        public ConnectionItem(BaseConnection connection) {
            this.connection = connection;
        }
    }

    /**
     * The caller's list; changes to it appear only after the caller notifies the adapter.
     */
    private final List<ConnectionItem> items;
    private final ItemClickListener listener;
    /**
     * getItemViewType reads this flag, so rows already on screen keep their layout until the
     * adapter is refreshed.
     */
    private boolean gridMode;
    private long animationDuration;

    public ConnectionsAdapter(List<ConnectionItem> items, ItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    /**
     * These are positions from SelectableAdapter, not ConnectionItem objects; they go stale if the
     * list is reordered.
     */
    public List<Integer> getSelectedItems() {
        return getSelectedPositions();
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type: 1 for grid, 0 for list.
        return gridMode ? 1 : 0;
    }

    @Override
    public ConnectionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 gets the grid card layout and any other type gets the list row layout.
        int layout = viewType == 1 ? R.layout.terminal_connection_grid_item : R.layout.terminal_connection_item;
        return new ConnectionHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(ConnectionHolder holder, int position) {
        // Selection is looked up by position, so after an insert or removal the mark stays on the
        // position and not on the session.
        holder.bind(items.get(position).connection, isSelected(position));
    }

    static class ConnectionHolder extends RecyclerView.ViewHolder {

        private final TextView headerText;
        private final TextView footerText;
        private final ImageView iconImage;
        private final View checkerImage;

        ConnectionHolder(View itemView, ItemClickListener listener) {
            super(itemView);
            headerText = itemView.findViewById(R.id.header_text);
            footerText = itemView.findViewById(R.id.footer_text);
            iconImage = itemView.findViewById(R.id.icon_image);
            checkerImage = itemView.findViewById(R.id.checkerImage);

            // A position of -1 (row being removed) drops the event.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(getAdapterPosition(), this::setChecked);
                }
            });
            // With no valid position the long click returns false and is not consumed; otherwise
            // the listener decides.
            itemView.setOnLongClickListener(v -> getAdapterPosition() != RecyclerView.NO_POSITION
                    && listener.onItemLongClick(getAdapterPosition(), null, this::setChecked));
            itemView.setOnContextClickListener(v -> getAdapterPosition() != RecyclerView.NO_POSITION
                    && listener.onItemContextClick(getAdapterPosition(), this::setChecked));
            // Both layouts must contain disconnect_button; a missing view would make findViewById
            // return null and fail here.
            itemView.findViewById(R.id.disconnect_button).setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.disconnectItem(getAdapterPosition());
                }
            });
        }

        void bind(BaseConnection connection, boolean checked) {
            // Other connection types get their text cleared, so a recycled holder does not keep
            // the text of a row it showed before.
            if (connection instanceof ActiveConnection) {
                ActiveConnection active = (ActiveConnection) connection;
                headerText.setText(active.getConnection().getAlias());
                footerText.setText(active.getConnection().getHost());
            } else {
                headerText.setText(null);
                footerText.setText(null);
            }
            iconImage.setImageResource(R.drawable.ic_terminal_connection);
            // Binding applies the state at once, with a duration of 0.
            setChecked(checked, 0);
        }

        // Exactly one of icon and checker is visible, chosen by checked.
        private void setChecked(boolean checked, long animationDuration) {
            iconImage.setVisibility(checked ? View.GONE : View.VISIBLE);
            checkerImage.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }
}
