/*
 * Narrows IdentitiesFragment into a picker that lists only identities: key and multi-key loading,
 * section headers, the extra floating buttons, long-press and action mode are all turned off by
 * empty or constant overrides. One floating button opens CreateIdentityFragment in the content
 * frame, with the picker kept on the back stack. It also sets its own recycler padding, empty
 * title and screen title.
 */
package com.server.auditor.ssh.client.fragments.keychain;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.github.clans.fab.FloatingActionButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.models.Identity;

import java.util.ArrayList;
import java.util.List;

public class SelectIdentityFragment extends IdentitiesFragment {

    private FloatingActionButton addFab;

    /**
     * The new editor never gets setIdentityData, so its localId stays -1 and it opens in create
     * mode; adding to the back stack brings the picker back when the editor pops itself after
     * saving.
     */
    private void openCreateIdentity(View view) {
        final CreateIdentityFragment createIdentityFragment =
                new CreateIdentityFragment();
        getFragmentManager().beginTransaction().replace(R.id.content_frame, createIdentityFragment)
                .addToBackStack(null).commit();
    }

    @Override
    protected List<Identity> filterIdentities(String filter) {
        // Returns a new list holding the base class's filtered identities.
        List<Identity> identities = super.filterIdentities(filter);
        return new ArrayList<>(identities);
    }

    @Override
    protected void showFabMenu() {
        addFab.show(true);
    }

    @Override
    protected void hideFabMenu() {
        addFab.hide(true);
    }

    @Override
    protected void initFabMenus() {
        super.initFabMenus();
        initFab();
    }

    /**
     * Takes the floating button from the host activity's layout, points it at openCreateIdentity
     * and shows it with animation off, while showFabMenu and hideFabMenu animate.
     */
    protected void initFab() {
        Activity activity = getActivity();
        addFab = activity.findViewById(R.id.floating_action_button);
        addFab.setOnClickListener(this::openCreateIdentity);
        addFab.show(false);
    }

    /**
     * These empty overrides keep the base menu buttons, the menu close and key loading from
     * running in this picker.
     */
    @Override
    protected void addNewIdentityButton() {
        // do nothing
    }

    @Override
    protected void addGenerateKeyButton() {
        // do nothing
    }

    @Override
    protected void addImportKeyButton() {
        // do nothing
    }

    @Override
    protected void addPasteKeyButton() {
        // do nothing
    }

    @Override
    protected void closeFabMenu() {
        // do nothing
    }

    @Override
    protected void loadStorageKeys() {
        // do nothing
    }

    @Override
    protected int getEmptyHintRes() {
        return R.string.empty_hint_ssh_identities;
    }

    @Override
    protected void loadMultiKeys() {
        // do nothing
    }

    @Override
    public void onItemClick(int idInDatabase, CheckedChangeListener checkedChangeListener) {
        super.onItemClick(idInDatabase, checkedChangeListener);
    }

    /**
     * No header items are supplied, so the list holds identities only.
     */
    @Override
    protected IdentityListAdapter.Item createIdentityHeader() {
        return null;
    }

    @Override
    protected IdentityListAdapter.Item createKeysHeader() {
        return null;
    }

    /**
     * Returning false leaves long presses unhandled, so they do nothing here.
     */
    @Override
    public boolean onItemLongClick(int idInDatabase, Point point, CheckedChangeListener checkedChangeListener) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        int top, right, left, bottom;
        // Left and right use the same dimension, so passing right first to setPadding makes no
        // difference.
        right = left = (int) getResources().getDimension(R.dimen.recycler_padding_right_left);
        bottom = (int) getResources().getDimension(R.dimen.recycler_padding_bottom);
        top = (int) getResources().getDimension(R.dimen.recycler_padding_top);
        recyclerView.setPadding(right, top, left, bottom);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty-state title view may be missing from the layout, so it is set only when found.
        TextView emptyTitle = (TextView) view.findViewById(R.id.empty_title);
        if (emptyTitle != null)
            emptyTitle.setText(R.string.identity_select_empty_title);
    }

    /**
     * Returning false from onCreateActionMode cancels the action mode, so multi-selection never
     * starts; the other two callbacks are then never reached.
     */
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

    @Override
    public int getTitleResId() {
        return R.string.select_identity;
    }
}
