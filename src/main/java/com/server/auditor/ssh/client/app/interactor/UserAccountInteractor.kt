/*
 * Exposes the current account as LiveData. refreshUserAccount() recomputes it, and Callback
 * reports an expired trial.
 */
package com.server.auditor.ssh.client.app.interactor

import androidx.lifecycle.LiveData
import com.server.auditor.ssh.client.models.UserAccount

interface UserAccountInteractor {

    fun getUserAccountLiveData(): LiveData<UserAccount>

    fun refreshUserAccount()

    interface Callback {
        fun onTrialExpired()
    }
}
