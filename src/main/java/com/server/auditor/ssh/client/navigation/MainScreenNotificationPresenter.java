package com.server.auditor.ssh.client.navigation;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.app.AppSettings;

/**
 * Whether the drawer toggle shows its badge: while the serial feature has not been seen yet.
 */
public class MainScreenNotificationPresenter extends ViewModel {

    private final MutableLiveData<Boolean> toggleBadge = new MutableLiveData<>();

    public LiveData<Boolean> onToggleCreated() {
        toggleBadge.setValue(AppSettings.getInstance().isSerialAvailable()
                && !AppSettings.getInstance().isSerialFeatureSeen());
        return toggleBadge;
    }
}
