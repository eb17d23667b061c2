/*
 * Keeps a selected host, a selected permission item and a logs flag in LiveData so screens sharing
 * this ViewModel can hand them to each other. Each value has a setter, a clear method and a getter
 * that reads the current value synchronously.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.fragments.hosts.permissions.items.PermissionItem;
import com.server.auditor.ssh.client.models.Host;

public class PermissionsViewModel extends ViewModel {

    private MutableLiveData<Host> mHost = new MutableLiveData<>();
    private MutableLiveData<PermissionItem> mItem = new MutableLiveData<>();
    private MutableLiveData<Boolean> mIsNeedLogs= new MutableLiveData<>();

    public PermissionsViewModel() {
        // Starting the flag at false makes getNeedLogsValue return false, not null, before any
        // setter runs. clearNeedLogsValue restores this same false default rather than null.
        mIsNeedLogs.setValue(false);
    }

    public void setHostValue(Host host) {
        mHost.setValue(host);
    }

    public void setNeedLogs(boolean isNeedLogs) {
        mIsNeedLogs.setValue(isNeedLogs);
    }

    public void setItemValue(PermissionItem item) {
        mItem.setValue(item);
    }

    public void clearHostValue() {
        mHost.setValue(null);
    }

    public void clearNeedLogsValue() {
        mIsNeedLogs.setValue(false);
    }

    public void clearItemValue() {
        mItem.setValue(null);
    }

    public Host getHost() {
        return mHost.getValue();
    }

    public PermissionItem getItemValue() {
        return mItem.getValue();
    }

    public Boolean getNeedLogsValue() {
        return mIsNeedLogs.getValue();
    }
}
