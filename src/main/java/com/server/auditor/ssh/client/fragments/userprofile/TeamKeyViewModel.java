/*
 * Holds the team public-key collection in MutableLiveData inside a ViewModel so it outlives
 * configuration changes. The value is empty until a caller sets it through the shared getter.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeyCollection;

import org.jetbrains.annotations.NotNull;

public final class TeamKeyViewModel extends ViewModel {
    @NotNull
    private final MutableLiveData<TeamMemberPublicKeyCollection> teamPublicKeys = new MutableLiveData<>();

    @NotNull
    public final MutableLiveData<TeamMemberPublicKeyCollection> getTeamPublicKeys() {
        return teamPublicKeys;
    }
}
