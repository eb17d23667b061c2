/*
 * A subclass answers onLoadMore with whether a load started; while that holds, further scrolls are
 * ignored until the owner calls reset once the page has arrived.
 */
package com.server.auditor.ssh.client.fragments.history;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when the list is scrolled near its end; it asks again only after reset.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private static final int THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int page = 0;
    private boolean loading = false;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract boolean onLoadMore(int page);

    public void reset() {
        loading = false;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Only downward scrolls, with a positive dy, can trigger a load.
        if (loading || dy <= 0 || layoutManager == null) {
            return;
        }
        // Example: with 40 items and last visible position 35, 35 + 5 >= 40 asks for the next
        // page. The page number grows on every trigger, even when onLoadMore returns false.
        if (layoutManager.findLastVisibleItemPosition() + THRESHOLD >= layoutManager.getItemCount()) {
            page++;
            loading = onLoadMore(page);
        }
    }
}
