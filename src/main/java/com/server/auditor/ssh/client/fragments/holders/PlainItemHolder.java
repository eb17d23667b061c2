/*
 * Row holder for PlainItem entries. Taps on clickable_layout are sent with the current adapter
 * position to the HostBucketsView listener, together with a selection callback that does nothing.
 * bind only checks the item for null and leaves the row's content unchanged.
 */
package com.server.auditor.ssh.client.fragments.holders;

import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostBucketsView;
import com.server.auditor.ssh.client.fragments.hostngroups.PlainItem;

import kotlin.jvm.internal.Intrinsics;

public final class PlainItemHolder extends BaseItemHolder<PlainItem> {

    /**
     * Intrinsics throws if either argument is null, and clickable_layout must exist or the
     * setOnClickListener call fails.
     */
    public PlainItemHolder(final View itemView, final HostBucketsView interactListener) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        Intrinsics.checkNotNullParameter(interactListener, "interactListener");
        View imageView = itemView.findViewById(R.id.clickable_layout);
        imageView.setOnClickListener(view -> onItemClick(this, interactListener, view));
    }

    private static final void onItemClick(PlainItemHolder this$0, HostBucketsView interactListener, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(interactListener, "$interactListener");
        final int adapterPosition = this$0.getAdapterPosition();
        // Skips taps once the row has no adapter position, which shows as a negative value.
        if (adapterPosition >= 0) {
            interactListener.onItemClick(adapterPosition, (checked, itemId) -> ignoreSelection(checked, itemId));
        }
    }

    // This item shows no selection state.
    private static final void ignoreSelection(boolean checked, long itemId) {

    }

    @Override
    public void bind(PlainItem item, boolean suppressActions) {
        Intrinsics.checkNotNullParameter(item, "item");
    }
}
