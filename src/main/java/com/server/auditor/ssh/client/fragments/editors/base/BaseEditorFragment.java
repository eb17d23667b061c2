package com.server.auditor.ssh.client.fragments.editors.base;

import com.server.auditor.ssh.client.interfaces.ConnectionStateListener;

/**
 * The snippet editor's base: the shared editor screen (a save item, enabled while the script is
 * not empty) under the names the snippet editor uses.
 */
public abstract class BaseEditorFragment extends com.server.auditor.ssh.client.fragments.common.settings.BaseEditorFragment
        implements ConnectionStateListener {

    public abstract int getTitleRes();

    public abstract boolean isScriptEmpty();

    public abstract void addScriptTextWatcher();

    public abstract void saveSnippet();

    @Override
    public int getTitleResId() {
        return getTitleRes();
    }

    @Override
    public boolean canSubmit() {
        return !isScriptEmpty();
    }

    @Override
    public void addUsernameWatcher() {
        addScriptTextWatcher();
    }

    @Override
    protected void onSave() {
        saveSnippet();
    }
}
