package com.server.auditor.ssh.client.sftp.fragments;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItemActionHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The SFTP section in its plainest form: it lists the file sessions handed to it.
 */
public class SftpFragment extends TitledFragment {

    private final List<Object> sftpSessions = new ArrayList<>();

    @Override
    public int getTitleResId() {
        return R.string.sftp;
    }

    public void setSftpSessions(List<?> sessions) {
        sftpSessions.clear();
        sftpSessions.addAll(sessions);
        refreshItems();
    }

    /**
     * This form lists no hosts, so it has no host actions to hand on.
     */
    public void setHostItemActionHelper(HostItemActionHelper hostItemActionHelper) {
    }

    @Override
    protected void onBindItems() {
        for (Object session : sftpSessions) {
            addItem(String.valueOf(session), null);
        }
    }

    /**
     * Back is not consumed here: the section has no inner navigation.
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * Nothing is selected to delete in this form.
     */
    public void onDeleteKeyPressed() {
    }
}
