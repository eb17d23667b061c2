/*
 * Pager adapter over a list of SFTP pane fragments, with a title for each pane taken from its
 * session. A pane with no session is titled LOCAL, a session without an SSH connection shows its
 * bucket name, and a connected session shows the connection alias, or the host when the alias is
 * empty. setFragments keeps the list passed in rather than copying it and does not notify the
 * pager.
 */
package com.server.auditor.ssh.client.fragments.pager;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.server.auditor.ssh.client.sessions.RemoteSession;
import com.server.auditor.ssh.client.sftp.fragments.SessionHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter for the SFTP panes. Fragments at positions 0 and 1 must implement SessionHolder,
 * or getPageTitle() fails with a cast error.
 */
public class SftpPagerAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragments;

    public SftpPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>(2);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String hostname = "LOCAL";

        // Only the first two positions are asked for a session; any later position is always
        // titled LOCAL.
        if (position == 0 || position == 1) {
            RemoteSession sftpSession = ((SessionHolder) fragments.get(position)).getSession();

            if (sftpSession == null || sftpSession.getSshConnection() == null) {
                if (sftpSession != null)
                    hostname = sftpSession.getBucketName();

            } else {
                hostname = !TextUtils.isEmpty(sftpSession.getSshConnection().getAlias()) ?
                        sftpSession.getSshConnection().getAlias() :
                        sftpSession.getSshConnection().getHost();
            }
        }

        return hostname;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }
}
