/*
 * Lets a refresh pull start only while none of the listed children is showing and able to scroll
 * further up.
 */
package com.server.auditor.ssh.client.fragments.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A swipe-to-refresh layout whose pull is blocked while any of the named child views can still
 * scroll up.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * With no ids set, no child blocks the pull, so every downward pull can refresh.
     */
    private int[] swipeableChildIds = new int[0];

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeableChildren(int... ids) {
        swipeableChildIds = ids;
    }

    @Override
    public boolean canChildScrollUp() {
        for (int id : swipeableChildIds) {
            View child = findViewById(id);
            // Direction -1 means upward; a missing or hidden child is skipped, and the first one
            // that can still scroll blocks the pull.
            if (child != null && child.isShown() && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
