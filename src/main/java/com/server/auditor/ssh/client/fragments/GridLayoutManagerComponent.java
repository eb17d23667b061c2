/*
 * Sizes a recycler view's grid to the screen: the column count is the display width divided by a
 * column width. Setup installs the layout and reports it to the ready listener; release clears it
 * from the view and drops both references.
 */
package com.server.auditor.ssh.client.fragments;

import android.app.Activity;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;

/**
 * Gives a list a grid layout with as many columns as fit the screen width.
 */
public class GridLayoutManagerComponent {

    public interface OnLayoutManagerReady {
        void onReady(GridLayoutManager layoutManager);
    }

    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private OnLayoutManagerReady onLayoutManagerReady;

    public void attach(Activity activity, RecyclerView recyclerView) {
        setup(activity, recyclerView, activity.getResources().getDimensionPixelSize(R.dimen.grid_column_width));
    }

    public void setup(Activity activity, RecyclerView recyclerView, int columnWidth) {
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // Integer division floors: 1080 pixels over 300-pixel columns gives 3 spans; both max
        // calls keep a zero column width or a narrow screen at one column.
        int spanCount = Math.max(1, width / Math.max(1, columnWidth));
        this.recyclerView = recyclerView;
        layoutManager = new GridLayoutManager(activity, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        // A listener set after setup hears only of later setups, not this one.
        if (onLayoutManagerReady != null) {
            onLayoutManagerReady.onReady(layoutManager);
        }
    }

    public void detach() {
        release();
    }

    public void release() {
        if (recyclerView != null) {
            recyclerView.setLayoutManager(null);
        }
        recyclerView = null;
        layoutManager = null;
    }

    public GridLayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setOnLayoutManagerReady(OnLayoutManagerReady onLayoutManagerReady) {
        this.onLayoutManagerReady = onLayoutManagerReady;
    }
}
