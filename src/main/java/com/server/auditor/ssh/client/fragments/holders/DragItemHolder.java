/*
 * Row holder for GroupItem entries that forwards taps on clickable_layout and takes drag events on
 * the whole row. A tap sends the current adapter position and a no-op selection callback to the
 * HostBucketsView listener. Drag events go to the listener passed to the constructor, which is not
 * null-checked; only itemView and interactListener are. bind changes no views.
 */
package com.server.auditor.ssh.client.fragments.holders;

import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.GroupItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostBucketsView;

import kotlin.jvm.internal.Intrinsics;

public final class DragItemHolder extends BaseItemHolder<GroupItem> {

    public DragItemHolder(final View itemView, final HostBucketsView interactListener, final View.OnDragListener dragListener) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        Intrinsics.checkNotNullParameter(interactListener, "interactListener");
        View imageView = itemView.findViewById(R.id.clickable_layout);
        imageView.setOnClickListener(view -> onItemClick(this, interactListener, view));

        // Registered on itemView rather than on clickable_layout, so drag events anywhere on the
        // row reach dragListener.
        itemView.setOnDragListener(dragListener);
    }

    private static final void onItemClick(DragItemHolder this$0, HostBucketsView interactListener, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter(interactListener, "$interactListener");
        final int adapterPosition = this$0.getAdapterPosition();
        // A negative position means the row no longer has an adapter position, so nothing is
        // reported.
        if (adapterPosition >= 0) {
            interactListener.onItemClick(adapterPosition, (checked, itemId) -> ignoreSelection(checked, itemId));
        }
    }

    // This item shows no selection state.
    private static final void ignoreSelection(boolean checked, long itemId) {

    }

    @Override
    public void bind(GroupItem item, boolean suppressActions) {
        Intrinsics.checkNotNullParameter(item, "item");
    }
}
