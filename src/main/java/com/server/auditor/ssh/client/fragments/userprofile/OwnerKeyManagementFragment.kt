package com.server.auditor.ssh.client.fragments.userprofile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKeyCollection

/**
 * The team owner's view of the members' public keys, kept in the team's key model.
 */
class OwnerKeyManagementFragment : MemberKeyConfirmationFragment() {

    override fun teamPublicKeys(): MutableLiveData<TeamMemberPublicKeyCollection> =
        ViewModelProvider(this).get(TeamKeyViewModel::class.java).teamPublicKeys
}
