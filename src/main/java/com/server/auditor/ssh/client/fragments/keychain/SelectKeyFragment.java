/*
 * Narrows IdentitiesFragment into a picker that lists only stored SSH keys: identity and multi-key
 * loading, section headers, the new-identity button, long-press and action mode are disabled by
 * empty or constant overrides. Key filtering and click handling stay with the base class. The view
 * setup adds its own recycler padding, empty-state title and screen title.
 */
package com.server.auditor.ssh.client.fragments.keychain;

import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;

import java.util.ArrayList;
import java.util.List;

public class SelectKeyFragment extends IdentitiesFragment {


    /**
     * Left empty so no identities are loaded and the list shows keys only.
     */
    @Override
    protected void loadIdentities() {

    }

    @Override
    protected List<SshKeyItem> filterStorageKeys(String filter) {
        // Returns a new list holding the base class's filtered keys.
        List<SshKeyItem> fullDataSet = super.filterStorageKeys(filter);
        return new ArrayList<>(fullDataSet);
    }

    @Override
    protected IdentityListAdapter.Item createIdentityHeader() {
        return null;
    }

    @Override
    protected IdentityListAdapter.Item createKeysHeader() {
        return null;
    }

    @Override
    protected int getEmptyHintRes() {
        return R.string.empty_hint_ssh_keys;
    }

    @Override
    protected void loadMultiKeys() {
        // do nothing
    }

    @Override
    protected void addNewIdentityButton() {
        // do nothing
    }

    @Override
    public void onItemClick(int id, CheckedChangeListener adapterCallbacks) {
        super.onItemClick(id, adapterCallbacks);
    }

    @Override
    public boolean onItemLongClick(int position, Point point, CheckedChangeListener checkedChangeListener) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        int top, right, left, bottom;
        // Left and right use the same dimension, so their order in setPadding does not matter.
        right = left = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        bottom = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        top = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(right, top, left, bottom);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView emptyTitle = (TextView) view.findViewById(R.id.empty_title);
        // Sets the key-specific empty title only when the layout has that view.
        if (emptyTitle != null) {
            emptyTitle.setText(R.string.key_select_empty_title);
        }
    }


    @Override
    public int getTitleResId() {
        return R.string.select_key;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return false;
    }
}
