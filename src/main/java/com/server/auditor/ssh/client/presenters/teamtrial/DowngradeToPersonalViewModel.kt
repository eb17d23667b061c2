/*
 * Runs a one-shot downgrade from a team trial to a personal account and reports its progress to a
 * screen. On the first attach, onCreate stores the view and launches a coroutine. That coroutine
 * fetches the user's shared data and re-encrypts it with the V3 or V5 converter, chosen by the
 * current AppSettings flag. It then posts the result to the deactivation endpoint and rewrites the
 * cached account and team settings from the reply. The held view is the only state shared across
 * calls, and onCreate must run before the back, close or retry handlers touch it.
 */
package com.server.auditor.ssh.client.presenters.teamtrial

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.app.AppComponents
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.fragments.hostngroups.SharingHelper
import com.server.auditor.ssh.client.crypto.AesCipher
import com.server.auditor.ssh.client.crypto.CipherWrapper
import com.server.auditor.ssh.client.crypto.CryptoParams
import com.server.auditor.ssh.client.crypto.RsaCipher
import com.server.auditor.ssh.client.crypto.converters.V3Converter
import com.server.auditor.ssh.client.crypto.converters.V5Converter
import com.server.auditor.ssh.client.synchronization.api.models.bulk.BulkModelFullData
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamRequestBody
import com.server.auditor.ssh.client.synchronization.api.models.bulk.DeactivateTeamTerminalObjects
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulk
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import com.server.auditor.ssh.client.utils.ThreadUtils
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.net.SocketTimeoutException

/**
 * As a ViewModel it outlives configuration changes, so one downgrade run can span several screen
 * instances.
 */
class DowngradeToPersonalViewModel : ViewModel(), DowngradePresenter {

    /**
     * Set by onCreate, and reading it earlier throws. Whether it is initialized is how onCreate
     * tells a first attach from a rebuilt screen.
     */
    private lateinit var mainView: DowngradePresenter.MainView

    private suspend fun fetchSharedData(): BulkModelFullData {
        val apiKey = AppSettings.getInstance().apiKey
        // Throws IllegalStateException when no key or authorization is stored; startDowngrade
        // catches it in its general handler and shows the error view.
        if (apiKey?.authorization == null) {
            throw IllegalStateException("Apikey is incorrect")
        }
        // A timeout thrown by this request propagates to startDowngrade, which shows the offline
        // view.
        val retrofitInterface = RetrofitHelper.getAuthSyncRestInterface(apiKey)
        return retrofitInterface.requestUserSharedDataForDeactivate()
    }

    /**
     * Converts every fetched group, SSH config, host, identity, tag, proxy and snippet with
     * V3Converter, keeping list order. Every other collection in the request, telnet configs
     * included, is sent empty.
     */
    private fun reEncryptV3(modelFullData: BulkModelFullData): DeactivateTeamRequestBody {
        val isRSAV3 = AppSettings.getInstance().isRsaEnabled
        val isV5 = AppSettings.getInstance().isV5
        // Each cipher is wrapped with its own settings flag: the RSA cipher with isRsaEnabled and
        // the AES cipher with isV5.
        val rsaV3 = CipherWrapper(RsaCipher(CryptoParams()), isRSAV3)
        val aesGCM = CipherWrapper(AesCipher(CryptoParams()), isV5)
        val v3Converter = V3Converter(rsaV3, aesGCM)

        return DeactivateTeamRequestBody(DeactivateTeamTerminalObjects(
            groups = modelFullData.groups.map { group -> v3Converter.convertGroup(group) },
            sshConfigs = modelFullData.sshConfigs.map { sshConfig -> v3Converter.convertSshConfig(sshConfig) },
            telnetConfigs = emptyList(),
            hosts = modelFullData.hosts.map { host -> v3Converter.convertHost(host) },
            identities = modelFullData.sshIdentities.map { identity -> v3Converter.convertIdentity(identity) },
            pfs = emptyList(),
            tags = modelFullData.tags.map { tag -> v3Converter.convertTag(tag) },
            known_hosts = emptyList(),
            user_identities = emptyList(),
            proxies = modelFullData.proxies.map { proxy -> v3Converter.convertProxy(proxy) },
            snippets = modelFullData.snippets.map { snippet -> v3Converter.convertSnippet(snippet) },
            port_knocks = emptyList(),
            ssh_bulk_urls = emptyList(),
            port_forwards_bulk_urls = emptyList(),
            agent_forwards = emptyList(),
        ))
    }

    /**
     * Has the same shape as reEncryptV3 but uses V5Converter and also converts telnet configs.
     * Each loop appends in source order, so the n-th element of every output list comes from the
     * n-th fetched item.
     */
    private fun reEncryptV5(modelFullData: BulkModelFullData): DeactivateTeamRequestBody {
        val isRSAV3 = AppSettings.getInstance().isRsaEnabled
        val isV5 = AppSettings.getInstance().isV5
        val rsaV3 = CipherWrapper(RsaCipher(CryptoParams()), isRSAV3)
        val aesGCM = CipherWrapper(AesCipher(CryptoParams()), isV5)
        val v3Converter = V5Converter(rsaV3, aesGCM)

        val groupBulks = mutableListOf<GroupBulk>()
        var newGroupModel: GroupBulk
        for (groupFullData in modelFullData.groups) {
            newGroupModel = v3Converter.convertGroup(groupFullData)
            groupBulks.add(newGroupModel)
        }

        val sshConfigBulks = mutableListOf<SshConfigBulk>()
        var newSshConfigModel: SshConfigBulk
        for (sshConfigFullData in modelFullData.sshConfigs) {
            newSshConfigModel = v3Converter.convertSshConfig(sshConfigFullData)
            sshConfigBulks.add(newSshConfigModel)
        }
        val telnetConfigBulks = mutableListOf<TelnetConfigBulk>()
        var newTelnetConfigModel: TelnetConfigBulk
        for (telnetConfigFullData in modelFullData.telnetConfigs) {
            newTelnetConfigModel = v3Converter.convertTelnetConfig(telnetConfigFullData)
            telnetConfigBulks.add(newTelnetConfigModel)
        }
        val hostBulks = mutableListOf<HostBulk>()
        var newHostModel: HostBulk
        for (hostFullData in modelFullData.hosts) {
            newHostModel = v3Converter.convertHost(hostFullData)
            hostBulks.add(newHostModel)
        }
        val identityBulks = mutableListOf<IdentityBulk>()
        var newIdentityModel: IdentityBulk
        for (identityFullData in modelFullData.sshIdentities) {
            newIdentityModel = v3Converter.convertIdentity(identityFullData)
            identityBulks.add(newIdentityModel)
        }
        val tagBulks = mutableListOf<TagBulk>()
        var newTagModel: TagBulk
        for (tagFullData in modelFullData.tags) {
            newTagModel = v3Converter.convertTag(tagFullData)
            tagBulks.add(newTagModel)
        }

        val proxyBulks = mutableListOf<ProxyBulk>()
        var newProxyModel: ProxyBulk
        for (proxyFullData in modelFullData.proxies) {
            newProxyModel = v3Converter.convertProxy(proxyFullData)
            proxyBulks.add(newProxyModel)
        }
        val snippetBulks = mutableListOf<SnippetBulk>()
        var newSnippetModel: SnippetBulk
        for (snippetFullData in modelFullData.snippets) {
            newSnippetModel = v3Converter.convertSnippet(snippetFullData)
            snippetBulks.add(newSnippetModel)
        }
        // Collections this flow does not carry (port forwards, known hosts, user identities, port
        // knocks, bulk URLs, agent forwards) go as empty lists.
        return DeactivateTeamRequestBody(DeactivateTeamTerminalObjects(
            groups = groupBulks,
            sshConfigs = sshConfigBulks,
            telnetConfigs = telnetConfigBulks,
            hosts = hostBulks,
            identities = identityBulks,
            pfs = emptyList(),
            tags = tagBulks,
            known_hosts = emptyList(),
            user_identities = emptyList(),
            proxies = proxyBulks,
            snippets = snippetBulks,
            port_knocks = emptyList(),
            ssh_bulk_urls = emptyList(),
            port_forwards_bulk_urls = emptyList(),
            agent_forwards = emptyList()
        ))
    }

    private suspend fun deactivateTeamTrial(deactivateTeamRequestBody: DeactivateTeamRequestBody) {
        // Sync is stopped, billing cleared and analytics flushed before anything else, so these
        // happen even if no key is found or the post fails.
        AppComponents.getSyncManager().stop()
        AppComponents.getBillingManager().clear()
        AppComponents.getAnalytics().flush()
        //get api key
        val apiKey = AppSettings.getInstance().apiKey
        // Returns without posting when the key is missing at this point; startDowngrade then still
        // reports the downgrade as finished.
        if (apiKey?.authorization == null) {
            return
        }

        val retrofitInterface = RetrofitHelper
            .getAuthSyncRestInterfaceWithoutSerializeNulls(apiKey)

        val bulkAccountResponse = retrofitInterface.postDeactivateTeamTrial(deactivateTeamRequestBody)

        // Preference edits below are batched in this one editor and only applied at the end, so a
        // throw in between leaves them uncommitted. Plan type, pro mode and key-value storage
        // writes go through other calls and take effect at once.
        val editor = AppSettings.getInstance().sharedPreferences.edit()

        // When the reply has no account, no settings change; only the empty apply and the sharing
        // refresh run.
        val accountResponse = bulkAccountResponse.bulkAccount?.account
        if (accountResponse != null) {
            AppSettings.getInstance().setPlanType(accountResponse.planType)
            editor.putString("key_account_now", accountResponse.now)
            editor.putString(
                "key_account_user_type",
                accountResponse.userType
            )
            // The period bounds are handled as a pair: both written or both removed.
            if (accountResponse.currentPeriod != null) {
                editor.putString(
                    "key_user_account_period_from",
                    accountResponse.currentPeriod.from
                )
                editor.putString(
                    "key_user_account_period_until",
                    accountResponse.currentPeriod.until
                )
            } else {
                editor.remove("key_user_account_period_from")
                editor.remove("key_user_account_period_until")
            }
            // With features present, the promo flag is written only if the server sent it,
            // otherwise the old value stays. The presence-effect key is removed in this branch
            // either way.
            if (accountResponse.authorizedFeatures != null) {
                if (accountResponse.authorizedFeatures.showCreateTeamPromotions != null) {
                    editor.putBoolean(
                        "authorized_feature_show_create_team_promo",
                        accountResponse.authorizedFeatures.showCreateTeamPromotions
                    )
                }
                editor.remove("authorized_feature_show_presence_effect")
            } else {
                editor.remove("authorized_feature_show_create_team_promo")
            }

            // Mirrors the server: the stored expired-screen type is replaced when sent and removed
            // when absent.
            if (accountResponse.expiredScreenType != null) {
                editor.putString("expired_screen_type", accountResponse.expiredScreenType)
            } else {
                editor.remove("expired_screen_type")
            }

            // Team name and owner go to the key-value storage as UTF-8 bytes under fixed keys. The
            // owner flag and slot count go to preferences, and the team id goes to analytics.
            if (bulkAccountResponse.bulkAccount.team != null) {
                val teamResponse = bulkAccountResponse.bulkAccount.team
                AppSettings.getInstance().getKeyValueStorage().run {
                    write(
                        "7465616D5F696E666F5F6E616D65",
                        (teamResponse.name).toByteArray(Charsets.UTF_8)
                    )
                    write(
                        "7465616D5F696E666F5F6F776E6572",
                        (teamResponse.owner).toByteArray(Charsets.UTF_8)
                    )
                }
                editor.putBoolean(
                    "key_is_team_owner",
                    teamResponse.isOwner
                )
                editor.putInt(
                    "team_slots_count",
                    teamResponse.slotsCount
                )
                AnalyticsTracker.getInstance().setTeamId(teamResponse.id)
            } else {
                // Without a team, the two keys written above plus two more are deleted from the
                // key-value storage. The team preference keys and analytics team data are cleared
                // as well.
                AppSettings.getInstance().getKeyValueStorage().run {
                    delete("7465616D5F696E666F5F6E616D65")
                    delete("7465616D5F696E666F5F6F776E6572")
                    delete("7465616D5F72656D6F74655F656E6372797074696F6E5F6B6579")
                    delete("7465616D5F6F776E65725F7075626C69635F6B6579")
                }
                editor.remove("key_is_team_owner")
                editor.remove("team_slots_count")
                AnalyticsTracker.getInstance().clearTeamData()
            }
            // Pro mode is taken from the same account reply, after the team data has been handled.
            AppSettings.getInstance().setProMode(accountResponse.proMode)
        }
        // apply commits asynchronously, so the values are visible in memory right away and written
        // to disk later.
        editor.apply()
        // Runs whether or not an account came back, after the cached account state has been
        // updated.
        SharingHelper().refresh()
    }

    /**
     * The view is read as each step ends, so a screen rebuilt meanwhile gets the steps that follow.
     */
    private suspend fun startDowngrade() {
        try {
            // viewModelScope runs on the main dispatcher, so this call and onDowngradeFinished run
            // on the main thread.
            mainView.showProgress()
            // Fetch, re-encrypt and post run in one IO block in that order, because the request
            // body needs both the fetched data and the chosen format.
            withContext(AppComponents.ioDispatcher) {
                fetchSharedData().run {
                    // The format is read at run time. With isV5 true, telnet configs are converted
                    // and sent; with it false, they go as an empty list.
                    val requestBody = if (AppSettings.getInstance().isV5) {
                        reEncryptV5(this)
                    } else {
                        reEncryptV3(this)
                    }
                    deactivateTeamTrial(requestBody)
                }
            }
            mainView.onDowngradeFinished()
        } catch (slow: SocketTimeoutException) {
            Timber.d(slow)
            mainView.showOffline()
        } catch (exception: Throwable) {
            Timber.d(exception)
            ThreadUtils.runOnUiThread { mainView.showError() }
        }
    }

    /**
     * Keeps the view for the close and retry handlers and starts the downgrade right away; a
     * rebuilt screen only takes the view's place in the downgrade that runs.
     */
    override fun onCreate(view: DowngradePresenter.MainView) {
        // Read before the assignment, so it is false only on the first call in this ViewModel's
        // life.
        val started = this::mainView.isInitialized
        mainView = view
        // A rebuilt screen calling again only swaps the view; a running or finished downgrade is
        // not restarted, and only onRetryClicked starts another run.
        if (!started) {
            viewModelScope.launch {
                startDowngrade()
            }
        }
    }

    /**
     * Back and close just close the screen; neither cancels a running downgrade, which stops only
     * when viewModelScope is cleared.
     */
    override fun onBackPressed() {
        mainView.close()
    }

    override fun onCloseButtonClicked() {
        mainView.close()
    }

    /**
     * Starts a fresh full run of fetch, convert and post without checking whether one is already
     * in progress.
     */
    override fun onRetryClicked() {
        viewModelScope.launch {
            startDowngrade()
        }
    }

    /**
     * These sub-view callbacks act only on the view passed in and never read mainView, so they
     * work before onCreate.
     */
    fun onProgressViewCreated(view: DowngradePresenter.ProgressView) {
        view.onProgressDone()
    }

    fun onOfflineViewCreated(view: DowngradePresenter.OfflineView) {
        view.bindRetryButton()
    }

    /**
     * The error view binds its buttons as soon as it is created, the same way the offline view
     * binds its retry button.
     */
    fun onOopsViewCreated(view: DowngradePresenter.DowngradeView) {
        view.bindButtons()
    }
}
