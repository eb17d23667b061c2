/*
 * RecyclerView adapter over a flat list of rows, each one a header title, an identity, an SSH key
 * or a multi-key entry. getItemViewType takes each row's Item.getType, and onCreateViewHolder
 * turns that number into the matching holder class. onBindViewHolder passes the row and its
 * selection state from SelectableAdapter to the holder's bind. The identity, key and multi-key
 * holders report clicks to the HostBucketsView listener given to the constructor.
 */
package com.server.auditor.ssh.client.fragments.keychain;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.hostngroups.HostBucketsView;
import com.server.auditor.ssh.client.fragments.holders.BaseItemHolder;
import com.server.auditor.ssh.client.fragments.holders.CheckableItemHolder;
import com.server.auditor.ssh.client.keymanager.MultiKeyItem;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.sftp.adapters.SelectableAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

class IdentityListAdapter extends SelectableAdapter<BaseItemHolder<IdentityListAdapter.Item>> {

    /**
     * Each constructor fills one field, and getType reads that field to pick the holder.
     */
    static class Item {
        String title;
        Identity identityItem;
        SshKeyItem keyItem;
        MultiKeyItem knownHostItem;

        Item(String title) {
            this.title = title;
        }

        Item(Identity identityItem) {
            this.identityItem = identityItem;
        }

        Item(SshKeyItem keyItem) {
            this.keyItem = keyItem;
        }

        Item(MultiKeyItem item) {
            this.knownHostItem = item;
        }

        /**
         * Checks the fields in order: identity gives 0, key 1, multi-key 2, and a title-only row
         * gives -1; for example Item("Keys") yields -1 and so becomes a header.
         */
        public int getType() {
            if (identityItem != null) {
                return 0;
            } else if (keyItem != null) {
                return 1;
            } else if (knownHostItem != null) {
                return 2;
            }
            return -1;
        }

        /**
         * Compares all four fields with null-safe equality; hashCode mixes the same four fields
         * with factor 31, so equal items hash alike.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Item iItem = (Item) o;

            if (identityItem != null ? !identityItem.equals(iItem.identityItem) : iItem.identityItem != null) return false;
            if (keyItem != null ? !keyItem.equals(iItem.keyItem) : iItem.keyItem != null) return false;
            if (!Objects.equals(knownHostItem, iItem.knownHostItem)) return false;
            return title != null ? title.equals(iItem.title) : iItem.title == null;
        }

        @Override
        public int hashCode() {
            int result = identityItem != null ? identityItem.hashCode() : 0;
            result = 31 * result + (keyItem != null ? keyItem.hashCode() : 0);
            result = 31 * result + (knownHostItem != null ? knownHostItem.hashCode() : 0);
            result = 31 * result + (title != null ? title.hashCode() : 0);
            return result;
        }
    }

    /**
     * Holds the list passed to the constructor by reference, so changes the caller makes to it
     * show up here after the caller notifies the adapter.
     */
    private List<Item> items = new ArrayList<>();
    private HostBucketsView listener;
    /**
     * Defaults to 300; in this class it is only read and written through getTimeout and
     * setTimeout.
     */
    private long timeout = 300;

    IdentityListAdapter(List<Item> items, HostBucketsView listener) {
        this.items = items;
        this.listener = listener;
    }

    public long getTimeout() {
        return timeout;
    }

    @Override
    public void onBindViewHolder(BaseItemHolder<Item> holder, int position) {
        holder.bind(items.get(position), isSelected(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public BaseItemHolder<Item> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        final LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.hosts_recycler_item, viewGroup, false);
        final View headerView = inflater.inflate(R.layout.header, viewGroup, false);
        final View multikeyItemView = inflater.inflate(R.layout.multikey_recycler_item, viewGroup, false);
        // View types 0 to 2 map to the identity, key and multi-key holders; any other value,
        // including -1, gets a header holder.
        switch (viewType) {
            case 0:
                return new IdentityViewHolder(itemView, listener);
            case 1:
                return new KeyViewHolder(itemView, listener);
            case 2:
                return new MultikeyViewHolder(multikeyItemView, listener);
            default:
                return new HeaderViewHolder(headerView);
        }
    }

    /**
     * Shows the item's title in the header_text view.
     */
    private static class HeaderViewHolder extends BaseItemHolder<Item> {
        HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Item item, boolean isActive) {
            ((android.widget.TextView) itemView.findViewById(R.id.header_text)).setText(item.title);
        }
    }

    /**
     * Shows the key title as header and formats the key_footer string with the key type; the icon
     * follows the color scheme, with 0 giving blue and any other value green.
     */
    private static class KeyViewHolder extends CheckableItemHolder<Item> {

        String identityFooter;
        String keyFooter;

        KeyViewHolder(View itemView, HostBucketsView listener) {
            super(itemView, listener);
            identityFooter = itemView.getContext().getString(R.string.identity_footer);
            keyFooter = itemView.getContext().getString(R.string.key_footer);
        }

        @Override
        protected void bindItem(Item item, boolean checkableModeActive) {
            SshKeyItem key = item.keyItem;
            String keyName = key.getTitle();
            getHeaderText().setText(keyName);
            String type = key.getKeyType();
            String footerText = String.format(keyFooter, type);
            getFooterText().setText(footerText);
            if (AppSettings.getInstance().getColorScheme() == 0) {
                getIconImage().setImageResource(R.drawable.ic_key_circle);
            } else {
                getIconImage().setImageResource(R.drawable.ic_key_circle_green);
            }
        }
    }

    /**
     * Shows an identity with a themed icon and a footer built from username and credential type.
     */
    private static class IdentityViewHolder extends CheckableItemHolder<Item> {

        String identityFooter;
        String keyFooter;

        IdentityViewHolder(View itemView, HostBucketsView listener) {
            super(itemView, listener);
            identityFooter = itemView.getContext().getString(R.string.identity_footer);
            keyFooter = itemView.getContext().getString(R.string.key_footer);
        }

        @Override
        protected void bindItem(Item item, boolean checkableModeActive) {
            Identity identityItem = item.identityItem;
            String headerText = identityItem.getTitle();
            String username = identityItem.getUsername();
            if (AppSettings.getInstance().getColorScheme() == 0) {
                getIconImage().setImageResource(R.drawable.ic_identity_circle);
            } else {
                getIconImage().setImageResource(R.drawable.ic_identity_circle_green);
            }

            // Falls back to the username when the identity has no title, so the row is never blank
            // for an untitled identity.
            if (TextUtils.isEmpty(headerText)) {
                getHeaderText().setText(username);
            } else {
                getHeaderText().setText(headerText);
            }
            // Lowercases the type name with Locale.ENGLISH so the footer does not change with the
            // device language, such as the Turkish dotted and dotless i.
            String identityFooterText = String.format(identityFooter, username,
                    identityItem.getType().toString().toLowerCase(Locale.ENGLISH));
            getFooterText().setText(identityFooterText);
        }
    }

    /**
     * Binds a multi-key row and sends clicks on the whole row to the listener with the adapter
     * position.
     */
    private static class MultikeyViewHolder extends BaseItemHolder<Item> {

        private final String multikeyFooter;
        private final AppCompatTextView titleView;
        private final AppCompatTextView subtitleView;

        MultikeyViewHolder(View itemView, HostBucketsView listener) {
            super(itemView);
            multikeyFooter = itemView.getContext().getString(R.string.ssh_multikey_footer);
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subtitle);
            itemView.setOnClickListener((v) -> onViewClicked(listener, v));
        }

        private void onViewClicked(HostBucketsView listener, View v) {
            // A negative position means the holder is no longer bound to an adapter row, so the
            // click is ignored.
            if (getAbsoluteAdapterPosition() < 0) {
                return;
            }
            // Passes the row position with an empty checked-change callback, since this holder has
            // no check state.
            listener.onItemClick(getAbsoluteAdapterPosition(), (id, array) -> {
            });
        }

        @Override
        public void bind(Item item, boolean selected) {
            MultiKeyItem knownHostItem = item.knownHostItem;
            String item_name = knownHostItem.getTitle();
            // The item title is inserted into the ssh_multikey_footer format; the subtitle is
            // shown unchanged.
            titleView.setText(String.format(multikeyFooter, item_name));
            subtitleView.setText(knownHostItem.getSubtitle());
        }
    }
}
