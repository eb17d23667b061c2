/*
 * Tracks the single ActionMode a list screen has open, so the screen's callback and its click
 * handlers agree on whether selection mode is on.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

/**
 * Keeps a list screen's contextual action mode: starts it, fills its menu, finishes it.
 */
public class ActionModeHelper {

    private ActionMode actionMode;

    public void startActionMode(AppCompatActivity activity, ActionMode.Callback callback) {
        actionMode = activity.startSupportActionMode(callback);
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu, int menuRes) {
        actionMode = mode;
        mode.getMenuInflater().inflate(menuRes, menu);
        return true;
    }

    public boolean isActionModeActive() {
        return actionMode != null;
    }

    public ActionMode getActionMode() {
        return actionMode;
    }

    /**
     * Finishing leaves the field set; it becomes null only when the callback's destroy step calls
     * onDestroyActionMode.
     */
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public void onDestroyActionMode() {
        actionMode = null;
    }
}
