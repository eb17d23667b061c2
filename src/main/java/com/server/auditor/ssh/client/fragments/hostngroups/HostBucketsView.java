package com.server.auditor.ssh.client.fragments.hostngroups;

import android.graphics.Point;

/**
 * A screen showing a selectable list: the row holders report taps, long presses and taps on the
 * row's icon (which select the row).
 */
public interface HostBucketsView {
    void onItemClick(int position, CheckedChangeListener checkedChangeListener);

    boolean onItemLongClick(int position, Point point, CheckedChangeListener checkedChangeListener);

    boolean onItemSelectClick(int position, CheckedChangeListener checkedChangeListener);
}
