/*
 * Wraps a menu item's SearchView so a list screen wires search in order: construct, call init,
 * then attach listeners.
 */
package com.server.auditor.ssh.client.utils;

import android.app.Activity;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;

/**
 * Sets up a list screen's search menu item: its SearchView, and the listeners for expanding the
 * item and typing a query.
 */
public class SearchViewHelper {

    private final Activity activity;
    private final MenuItemImpl searchItem;
    /**
     * Null until init runs, so setOnQueryTextListener needs init first.
     */
    private SearchView searchView;

    public SearchViewHelper(Activity activity, MenuItemImpl searchItem) {
        this.activity = activity;
        this.searchItem = searchItem;
    }

    public void init() {
        // Reuses a SearchView already set as the action view, else creates one and installs it, so
        // later calls reach the view the item shows.
        if (searchItem.getActionView() instanceof SearchView) {
            searchView = (SearchView) searchItem.getActionView();
        } else {
            searchView = new SearchView(activity);
            searchItem.setActionView(searchView);
        }
        // Lifts the default width cap so the expanded field can fill the bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
    }

    public void setOnActionExpandListener(MenuItem.OnActionExpandListener listener) {
        searchItem.setOnActionExpandListener(listener);
    }

    public void setOnQueryTextListener(SearchView.OnQueryTextListener listener) {
        searchView.setOnQueryTextListener(listener);
    }
}
