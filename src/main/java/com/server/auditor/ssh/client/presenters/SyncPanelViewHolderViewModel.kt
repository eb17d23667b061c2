/*
 * Runs a team-trial expiration check and passes its result to a sync panel view. The interactor is
 * given key-value storage, the group database adapter and this object as its callback. When
 * checkExpiration finishes, it reports through onScreenTypeReceived, which sends the screen type
 * to the view on viewModelScope.
 */
package com.server.auditor.ssh.client.presenters

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.expiry.screens.TeamTrialExpiresSomeDaysInteractor
import kotlinx.coroutines.launch

class SyncPanelViewHolderViewModel : ViewModel(), TeamTrialExpiresSomeDaysInteractor.Callback {

    /**
     * Assigned only in onCreate, so a callback that arrives before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var syncPanelView: SyncPanelView
    private val teamTrialExpiresSomeDaysInteractor =
        TeamTrialExpiresSomeDaysInteractor(AppSettings.getInstance().keyValueStorage,
            AppDependencies.getInstance().groupDbAdapter, this)

    fun onCreate(view: SyncPanelView) {
        syncPanelView = view
    }

    fun checkTeamTrialExpiresScreenType() {
        viewModelScope.launch {
            teamTrialExpiresSomeDaysInteractor.checkExpiration()
        }
    }

    override fun onScreenTypeReceived(screenType: Int) {
        viewModelScope.launch {
            syncPanelView.setScreenType(screenType)
        }
    }
}
