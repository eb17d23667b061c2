/*
 * Two entry paths meet in startTeamTrial. A device already signed in to the flow's email goes
 * straight there; otherwise the chain runs sign-up, login and storing the API key, and the trial
 * starts from onKeysGenerated. A created trial leads to shareGroup, which finds, renames or
 * creates the group, and share hands its id to GroupShareManager, whose result arrives in onShared
 * or onFail. groupId is the only mutable state: share sets it before sharing, so onShared
 * navigates with the group actually shared. Every failure passes the unchanged sharingData to the
 * offline, throttling or error screen.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import com.server.auditor.ssh.client.analytics.user.UserRepository
import com.server.auditor.ssh.client.app.AppComponents
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.api.auth.LoginApi
import com.server.auditor.ssh.client.app.api.auth.SignUpApi
import com.server.auditor.ssh.client.app.providers.ClientInfoProvider
import com.server.auditor.ssh.client.app.repository.AppApiKeyRepository
import com.server.auditor.ssh.client.auth.interactors.SignUpInteractor
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialResultView
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.SharingHelper
import com.server.auditor.ssh.client.interactors.FullSyncWaiter
import com.server.auditor.ssh.client.interactors.apikey.ApiKeyInteractor
import com.server.auditor.ssh.client.interactors.sharing.GroupShareManager
import com.server.auditor.ssh.client.repositories.team.TeamTrialApiRepository
import com.server.auditor.ssh.client.synchronization.api.models.user.UserAuthModel
import com.server.auditor.ssh.client.utils.sharing.SharingExecutor
import com.server.auditor.ssh.client.utils.sync.GroupSharingRequest
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

/**
 * Sets the team trial up with what the flow collected: creates the account (signing it in on this
 * device), starts the team's trial, and shares the group with the team (creating it when it does
 * not exist yet). It ends on the invite screen, or on the offline, throttled or error screen with
 * the same data for a retry; a retry skips the account this device is already signed in to.
 */
class CreateTeamTrialLoadingPresenter(private val sharingData: CreateTeamTrialSharingData) :
    MvpPresenter<TeamTrialResultView>(), SignUpInteractor.SignUpCallback, ApiKeyInteractor.Callback,
    GroupShareManager.GroupShareListener {

    private val appSettings = AppSettings.getInstance()
    private val dependencies = AppDependencies.getInstance()
    /**
     * signUpInteractor, apiKeyInteractor and groupShareManager are each given this presenter and
     * report back through its overrides.
     */
    private val signUpInteractor = SignUpInteractor(SignUpApi(), ClientInfoProvider(), this)
    private val userRepository = UserRepository(LoginApi(), AppComponents.ioDispatcher, AppComponents.gson)
    private val apiKeyInteractor = ApiKeyInteractor(appSettings.keyValueStorage, this)
    private val teamTrialApiRepository = TeamTrialApiRepository(AppApiKeyRepository(appSettings.keyValueStorage))
    private val groupShareManager = GroupShareManager(SharingHelper(), dependencies.groupDbAdapter,
        FullSyncWaiter(dependencies.syncServiceHelper), AppComponents.ioDispatcher, this)
    /**
     * Starts as the flow's id but may be replaced by the id of a group found by name or just
     * created.
     */
    private var groupId = sharingData.sharingGroupId

    /** The password as the sign-up takes it: the hex of its UTF-8 bytes. */
    private val password: ByteArray
        get() = sharingData.accountPass.toByteArray(Charsets.US_ASCII)

    override fun onFirstViewAttach() {
        presenterScope.launch {
            // A match means a retry after the account was made and signed in, so sign-up and login
            // are skipped; with no stored key the left side is null.
            if (appSettings.apiKey?.username == sharingData.accountEmail) {
                startTeamTrial()
            } else {
                signUpInteractor.signUp(sharingData.accountEmail, password, sharingData.reCaptchaToken,
                    trialEnabled = sharingData.trialFlag, isSingleSignOn = false)
            }
        }
    }

    /** Back waits while the team trial is set up. */
    fun handleUserBlock() = Unit

    override fun onSignUpSuccess() {
        presenterScope.launch {
            val result = userRepository.login(UserAuthModel(sharingData.accountEmail, HexCodec.encode(password), null, null))
            // The as? cast yields null for every non-Success result, and a Success without a key
            // also gives null.
            val apiKey = (result as? UserRepository.LoginResult.Success)?.value?.apiKey
            when {
                apiKey != null -> apiKeyInteractor.storeApiKey(apiKey, sharingData.accountEmail, password)
                // NetworkError is matched by identity, so it is a single object; any other
                // failure, including a Success with no key, ends on the error screen.
                result === UserRepository.LoginResult.NetworkError -> viewState.navigateToOfflineScreen(sharingData)
                else -> viewState.navigateToErrorScreen(sharingData)
            }
        }
    }

    override fun onKeysGenerated() {
        // startTeamTrial suspends, so this plain callback starts it in the presenter's scope.
        presenterScope.launch { startTeamTrial() }
    }

    private suspend fun startTeamTrial() {
        // Throttled carries its wait in seconds; sign-up throttling has no wait and passes null
        // instead.
        when (val result = teamTrialApiRepository.createTeamTrial(sharingData.teamName)) {
            is TeamTrialApiRepository.Result.Success -> {
                dependencies.syncServiceHelper.getUserProfile()
                shareGroup()
            }
            is TeamTrialApiRepository.Result.Throttled -> viewState.navigateToThrottlingScreen(sharingData, result.seconds)
            TeamTrialApiRepository.Result.NetworkError -> viewState.navigateToOfflineScreen(sharingData)
            is TeamTrialApiRepository.Result.Error -> viewState.navigateToErrorScreen(sharingData)
        }
    }

    /** The group given (under the name chosen for it), one of that name, or a new one. */
    private fun shareGroup() {
        val groups = dependencies.groupDbAdapter
        // Local id first, then the first undeleted group whose title equals the chosen name
        // exactly; on a retry, a group created by an earlier run can be found this way instead of
        // being created again.
        val group = groups.getItemByLocalId(groupId)
            ?: groups.itemListWhichNotDeleted.firstOrNull { it.title == sharingData.sharingGroupName }
        if (group == null) {
            val newGroup = GroupDBModel(sharingData.sharingGroupName, null, null, null)
            // The success lambda reads newGroup.idInDatabase when it runs, not when it is built;
            // both failure lambdas go to the error screen.
            SharingExecutor.createGroup(GroupSharingRequest(TermiusApplication.getAppContext(), null, dependencies.syncServiceHelper),
                newGroup, { share(newGroup.idInDatabase) }, { viewState.navigateToErrorScreen(sharingData) },
                { viewState.navigateToErrorScreen(sharingData) })
            return
        }
        // Renames the group and pushes it through the API adapter only when its title differs from
        // the name chosen in the flow.
        if (group.title != sharingData.sharingGroupName) {
            group.title = sharingData.sharingGroupName
            dependencies.groupApiAdapter.putItem(group)
        }
        share(group.idInDatabase)
    }

    private fun share(id: Long) {
        // Set before launching, so onShared, which comes later, reports this id.
        groupId = id
        presenterScope.launch { groupShareManager.shareGroups(longArrayOf(id)) }
    }

    override fun onShared() {
        viewState.navigateToInviteColleaguesScreen(groupId)
    }

    override fun onFail() {
        viewState.navigateToErrorScreen(sharingData)
    }

    override fun onKeyGenerationFail(details: String) = viewState.navigateToErrorScreen(sharingData)

    override fun onSignUpInvalidReCaptcha(details: String) = viewState.navigateToErrorScreen(sharingData)

    override fun onSignUpUserAlreadyExists(details: String) = viewState.navigateToErrorScreen(sharingData)

    /**
     * Only network failures go to the offline screen; throttling has its own screen, and every
     * other failure goes to the error screen.
     */
    override fun onSignUpNetworkError() = viewState.navigateToOfflineScreen(sharingData)

    override fun onSignUpUnexpectedError() = viewState.navigateToErrorScreen(sharingData)

    override fun onSignUpError(details: String) = viewState.navigateToErrorScreen(sharingData)

    override fun onSignUpThrottlingError() = viewState.navigateToThrottlingScreen(sharingData, null)

    override fun onAuthFailed() = viewState.navigateToErrorScreen(sharingData)
}
