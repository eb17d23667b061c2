/*
 * Base holder for rows with a SwivelCheckView that mirrors selection state. The constructor sends
 * taps on the swivel to onItemSelectClick, and taps and long presses on clickable_layout to
 * onItemClick and onItemLongClick of the HostBucketsView listener. Each call carries a callback
 * that sets the swivel to the checked state the listener reports. A touch listener records the
 * last press point in a Point it shares with the long-click handler, so long clicks report where
 * the finger went down. bind lets the subclass fill content in bindItem, then sets the swivel
 * directly to the bound state.
 */
package com.server.auditor.ssh.client.fragments.holders;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.SwivelCheckView;
import com.server.auditor.ssh.client.fragments.hostngroups.HostBucketsView;

import kotlin.jvm.internal.Intrinsics;

public abstract class SwivelItemHolder<T> extends BaseItemHolder<T> {

    public SwivelItemHolder(final View itemView, final HostBucketsView onItemInteractListener) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
        Intrinsics.checkNotNullParameter(onItemInteractListener, "onItemInteractListener");

        SwivelCheckView swivelCheckView = itemView.findViewById(R.id.swivel_check);
        swivelCheckView.setOnClickListener((view) -> onSwivelClick(this, onItemInteractListener, itemView, view));

        View swivelContainer = itemView.findViewById(R.id.clickable_layout);

        // Last touch-down position, passed along with long clicks.
        Point touchPoint = new Point(0,0);
        // Touch events reach this listener before click handling, so touchPoint already holds this
        // gesture's press position when the long click fires.
        swivelContainer.setOnTouchListener((view, event) -> recordTouchPoint(touchPoint, view, event));
        swivelContainer.setOnClickListener(view -> onLayoutClick(this, onItemInteractListener, itemView, view));
        swivelContainer.setOnLongClickListener(view -> onItemLongClick(this, onItemInteractListener, touchPoint, itemView, view));
    }

    /**
     * Static helpers take the holder and captured values as parameters, and each checks them with
     * Intrinsics, which throws on null.
     */
    private static final void onSwivelClick(SwivelItemHolder this$0, HostBucketsView $onItemInteractListener, View $itemView, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($onItemInteractListener, "$onItemInteractListener");
        Intrinsics.checkNotNullParameter($itemView, "$itemView");

        int adapterPosition = this$0.getAdapterPosition();
        if (adapterPosition >= 0) {
            $onItemInteractListener.onItemSelectClick(adapterPosition, (checked, id) -> checkSwivelOnSelect($itemView, checked, id));
        }
    }

    /**
     * Returns false so the event is not consumed and the view still detects clicks and long
     * clicks. Only ACTION_DOWN updates the point, so later moves keep the press position.
     * Coordinates are relative to the touched view and truncated to int, so 12.7 becomes 12.
     */
    private static final boolean recordTouchPoint(Point $touchPoint, View v, MotionEvent event) {
        Intrinsics.checkNotNullParameter($touchPoint, "$touchPoint");
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            $touchPoint.set((int)event.getX(), (int)event.getY());
        }
        return false;
    }

    private static final void onLayoutClick(SwivelItemHolder this$0, HostBucketsView $onItemInteractListener, View $itemView, View it) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($onItemInteractListener, "$onItemInteractListener");
        Intrinsics.checkNotNullParameter($itemView, "$itemView");

        int adapterPosition = this$0.getAdapterPosition();
        if (adapterPosition >= 0) {
            $onItemInteractListener.onItemClick(adapterPosition, (checked, id) -> checkSwivelOnLongPress($itemView, checked, id));
        }
    }

    /**
     * Compares only against -1, unlike the tap handlers, which reject any negative position. The
     * listener's result tells the view whether the long click was consumed.
     */
    private static final boolean onItemLongClick(SwivelItemHolder this$0, HostBucketsView $onItemInteractListener, Point $touchPoint, View $itemView, View v) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        Intrinsics.checkNotNullParameter($onItemInteractListener, "$onItemInteractListener");
        Intrinsics.checkNotNullParameter($touchPoint, "$touchPoint");
        Intrinsics.checkNotNullParameter($itemView, "$itemView");

        int adapterPosition = this$0.getAdapterPosition();
        if (adapterPosition != -1) {
            boolean result = $onItemInteractListener.onItemLongClick(adapterPosition, $touchPoint, (checked, id) -> checkSwivelOnMultiSelect($itemView, checked, id));
            return result;
        }

        return false;
    }

    /**
     * The three check helpers behave the same way: each looks up the swivel and sets it to the
     * reported state, and none reads the id.
     */
    private static final void checkSwivelOnSelect(View $itemView, boolean checked, long id) {
        Intrinsics.checkNotNullParameter($itemView, "$itemView");
        ((SwivelCheckView)$itemView.findViewById(R.id.swivel_check)).setChecked(checked);
    }

    private static final void checkSwivelOnLongPress(View $itemView, boolean checked, long id) {
        Intrinsics.checkNotNullParameter($itemView, "$itemView");
        ((SwivelCheckView)$itemView.findViewById(R.id.swivel_check)).setChecked(checked);
    }

    private static final void checkSwivelOnMultiSelect(View $itemView, boolean checked, long id) {
        Intrinsics.checkNotNullParameter($itemView, "$itemView");
        ((SwivelCheckView)$itemView.findViewById(R.id.swivel_check)).setChecked(checked);
    }

    protected abstract void bindItem(T item, boolean checked);

    @Override
    public void bind(T item, boolean checked) {
        // bindItem runs first. The swivel is then set with the two-argument setChecked and false,
        // unlike the one-argument call in the callbacks.
        bindItem(item, checked);
        ((SwivelCheckView) itemView.findViewById(R.id.swivel_check)).setChecked(checked, false);
    }
}
