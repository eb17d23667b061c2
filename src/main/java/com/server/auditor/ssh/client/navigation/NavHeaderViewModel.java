/*
 * Holds a BillingHelper in LiveData for the navigation header: the constructor creates the holder
 * and loadUsers sets it to null, so observers see null until a caller writes through the returned
 * MutableLiveData.
 */
package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.billing.BillingHelper;

public class NavHeaderViewModel extends ViewModel {

    private MutableLiveData<BillingHelper> mBillingHelperMutableLiveData;

    public NavHeaderViewModel() {
        mBillingHelperMutableLiveData = new MutableLiveData<>();
        loadUsers();
    }

    private void loadUsers() {
        mBillingHelperMutableLiveData.setValue(null);
    }

    public MutableLiveData<BillingHelper> getBillingHelperMutableLiveData() {
        return mBillingHelperMutableLiveData;
    }
}
