/*
 * Reads the stored order name back through SortType.valueOf to check the matching dialog row. When
 * a row is picked, it writes the chosen constant's name and runs the callback so the screen
 * re-sorts.
 */
package com.server.auditor.ssh.client.utils.sorting;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

/**
 * The list-order menu item and dialog: the chosen order is stored under the screen's preference
 * key and the screen is told to rebuild its list.
 */
public class SortHelper {

    /**
     * Used when nothing is stored under the screen's key yet.
     */
    public static final SortType DEFAULT_SORT_TYPE = SortType.ByName;

    private final String preferenceKey;
    private final Runnable onSortChanged;

    public SortHelper(Activity activity, String preferenceKey, Runnable onSortChanged) {
        this.preferenceKey = preferenceKey;
        this.onSortChanged = onSortChanged;
    }

    public void createMenu(Menu menu, MenuInflater inflater) {
        // Inflating only when the item is absent keeps repeated menu creation from adding a second
        // sort entry.
        if (menu.findItem(R.id.sort_type) == null) {
            inflater.inflate(R.menu.sort_menu, menu);
        }
    }

    public void showSortDialog(Activity activity) {
        SortType current = SortType.valueOf(AppSettings.getInstance().getPreferences()
                .getString(preferenceKey, DEFAULT_SORT_TYPE.name()));
        // Row positions double as enum ordinals: ByName is 0 and ByDate is 1, so a stored ByDate
        // checks row 1 and tapping row 1 stores ByDate; the rows must keep the enum's order.
        String[] titles = {activity.getString(R.string.sort_by_name), activity.getString(R.string.sort_by_date)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.sort_title)
                .setSingleChoiceItems(titles, current.ordinal(), (dialog, which) -> {
                    AppSettings.getInstance().getPreferences().edit()
                            .putString(preferenceKey, SortType.values()[which].name()).apply();
                    dialog.dismiss();
                    onSortChanged.run();
                })
                .show();
    }
}
