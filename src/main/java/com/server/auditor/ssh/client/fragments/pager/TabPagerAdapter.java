/*
 * Pager adapter over tab pages, each title taken from a string resource named by the page and
 * looked up through the application context. setItems stores the given list itself instead of
 * copying it and does not notify the pager.
 */
package com.server.auditor.ssh.client.fragments.pager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.ssh.terminal.tabs.TabPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over a list of tab pages. Every item must also be a Fragment, because getItem() casts
 * it.
 */
public class TabPagerAdapter extends FragmentStatePagerAdapter {

    private List<TabPage> items;

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
        items = new ArrayList<>(2);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TermiusApplication.getAppContext().getResources().getString(items.get(position).getTitleResId());
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) items.get(position);
    }

    public void setItems(List<TabPage> items) {
        this.items = items;
    }
}
