package com.server.auditor.ssh.client.navigation;

import android.content.pm.PackageManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;

/**
 * Whether the drawer toggle shows its badge: on a device with USB host support, while the serial
 * feature (its item, or its promo for a free account) has not been seen yet.
 */
public class MainScreenNotificationPresenter extends ViewModel {

    private final MutableLiveData<Boolean> toggleBadge = new MutableLiveData<>();

    public LiveData<Boolean> onToggleCreated() {
        toggleBadge.setValue(TermiusApplication.getTermiusAppContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST)
                && !AppSettings.getInstance().isSerialFeatureSeen());
        return toggleBadge;
    }
}
