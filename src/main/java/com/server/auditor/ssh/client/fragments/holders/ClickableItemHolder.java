/*
 * Row holder for ClickableHostItem entries that reacts only to taps on clickable_layout. A tap
 * sends the current adapter position to the HostBucketsView listener together with a callback that
 * ignores selection changes. bind only checks the item for null, so the row shows whatever its
 * layout defines.
 */
package com.server.auditor.ssh.client.fragments.holders;

import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostBucketsView;
import com.server.auditor.ssh.client.fragments.hostngroups.ClickableHostItem;

import kotlin.jvm.internal.Intrinsics;

public final class ClickableItemHolder extends BaseItemHolder<ClickableHostItem> {

    /**
     * Intrinsics throws when either argument is null.
     */
    public ClickableItemHolder(final View itemView, final HostBucketsView interactListener) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        Intrinsics.checkNotNullParameter(interactListener, "interactListener");
        View view = itemView.findViewById(R.id.clickable_layout);
        view.setOnClickListener(view2 -> onItemClick(this, interactListener, view2));
    }

    private static final void onItemClick(ClickableItemHolder this$0, HostBucketsView interactListener, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(interactListener, "$interactListener");
        final int adapterPosition = this$0.getAdapterPosition();
        // Taps on a holder without a current position (a negative value) are dropped.
        if (adapterPosition >= 0) {
            interactListener.onItemClick(adapterPosition, (checked, itemId) -> ignoreSelection(checked, itemId));
        }
    }

    // This item shows no selection state.
    private static final void ignoreSelection(boolean checked, long itemId) {

    }

    /**
     * Only validates the item; neither argument changes any view.
     */
    @Override
    public void bind(ClickableHostItem item, boolean suppressActions) {
        Intrinsics.checkNotNullParameter(item, "item");
    }
}
