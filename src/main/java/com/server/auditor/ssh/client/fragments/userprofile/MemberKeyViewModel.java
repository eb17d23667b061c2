/*
 * Keeps the team members' public-key collection in LiveData held by a ViewModel, so it outlives
 * configuration changes. It starts with no value, and readers and writers share the same exposed
 * instance.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeyCollection;

import org.jetbrains.annotations.NotNull;

public final class MemberKeyViewModel extends ViewModel {
    @NotNull
    private final MutableLiveData<TeamMemberPublicKeyCollection> teamPublicKeys = new MutableLiveData<>();

    @NotNull
    public final MutableLiveData<TeamMemberPublicKeyCollection> getTeamPublicKeys() {
        return this.teamPublicKeys;
    }
}
