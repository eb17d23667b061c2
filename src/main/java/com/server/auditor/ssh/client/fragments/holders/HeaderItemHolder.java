/*
 * Holder for section headers. It shows the HeaderItem's title in header_text and passes drag
 * events on the row to the supplied listener.
 */
package com.server.auditor.ssh.client.fragments.holders;

import android.view.View;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HeaderItem;

import kotlin.jvm.internal.Intrinsics;

public final class HeaderItemHolder extends BaseItemHolder<HeaderItem> {

    public HeaderItemHolder(final View itemView, final View.OnDragListener dragListener) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        itemView.setOnDragListener(dragListener);
    }

    @Override
    public void bind(HeaderItem item, boolean suppressActions) {
        // The text view is looked up on every bind rather than cached in a field.
        Intrinsics.checkNotNullParameter(item, "item");
        ((TextView) itemView.findViewById(R.id.header_text)).setText(item.getTitle());
    }
}
