/*
 * Gives editor screens a save menu item: the menu is inflated on creation, the item's enabled
 * state follows canSubmit each time the menu is prepared, and tapping it calls onSave. Subclasses
 * also get a view-created hook for a watcher and a title set on resume.
 */
package com.server.auditor.ssh.client.fragments.common.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.interfaces.ConnectionStateListener;

/**
 * An editor screen: a save item in the menu, enabled while the form can be submitted.
 */
public abstract class BaseEditorFragment extends Fragment {

    public abstract boolean canSubmit();

    public abstract void addUsernameWatcher();

    protected abstract void onSave();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's options-menu callbacks below are not called, so no save item
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists, so a subclass's watcher can find its fields; it runs once
        // per view created.
        addUsernameWatcher();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only subclasses that also implement ConnectionStateListener get the activity title set.
        if (this instanceof ConnectionStateListener) {
            requireActivity().setTitle(((ConnectionStateListener) this).getTitleResId());
        }
    }

    protected View wrapContentView(View contentView) {
        return contentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.editor_save_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem save = menu.findItem(R.id.save_item);
        if (save != null) {
            // canSubmit is read only when the menu is prepared; a change in it shows once the menu
            // is prepared again.
            save.setEnabled(canSubmit());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_item) {
            onSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
