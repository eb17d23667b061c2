package com.server.auditor.ssh.client.fragments

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.crystalnix.termius.libtermius.crypto.Crypto
import com.crystalnix.termius.libtermius.crypto.KeyPair
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusKeyStorage
import com.server.auditor.ssh.client.crypto.KeySyncClient
import com.server.auditor.ssh.client.navigation.InAppMessage
import com.server.auditor.ssh.client.repositories.team.ConfirmAccessToTeamMemberRepository
import com.server.auditor.ssh.client.repositories.team.ConfirmAccessToTeamMemberRepository.ConfirmAccessResult
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The team member whose access the sheet confirms. */
data class ConfirmAccessPopUpInfo(val email: String, val avatarUri: Uri?, val userId: Long)

/**
 * Confirms a team member's access: loads the member's public key from the team's member keys,
 * and on confirm seals this account's secret for it (the key exchange) and posts it with the
 * member's waiting encrypted key.
 */
class ConfirmAccessPopUpViewModel(
    application: Application,
    private val inAppMessage: InAppMessage
) : AndroidViewModel(application) {

    sealed class UiState {
        object Loading : UiState()
        data class Loaded(val info: ConfirmAccessPopUpInfo) : UiState()
        data class LoadingFailed(val message: String) : UiState()
        data class ConfirmFailed(val message: String) : UiState()
        object Confirmed : UiState()
        object Confirming : UiState()
    }

    private val state = MutableLiveData<UiState>()
    private var memberPublicKey: String? = null

    val uiState: LiveData<UiState>
        get() = state

    init {
        state.value = UiState.Loading
        viewModelScope.launch {
            state.value = try {
                memberPublicKey = findMemberPublicKey(inAppMessage)
                if (memberPublicKey != null) {
                    UiState.Loaded(ConfirmAccessPopUpInfo(inAppMessage.memberEmail.orEmpty(),
                        inAppMessage.memberAvatar?.let { Uri.parse(it) }, inAppMessage.memberId))
                } else {
                    UiState.LoadingFailed(text(R.string.team_member_has_no_public_key))
                }
            } catch (e: Exception) {
                UiState.LoadingFailed(text(R.string.toast_internet_available))
            }
        }
    }

    private fun text(id: Int) = getApplication<Application>().getString(id)

    fun confirmAccessToTeamMember() {
        val publicKey = memberPublicKey ?: return
        state.value = UiState.Confirming
        viewModelScope.launch {
            state.value = if (exchangeKey(inAppMessage, publicKey)) {
                UiState.Confirmed
            } else {
                UiState.ConfirmFailed(text(R.string.failed_granting_access_to_team_data))
            }
        }
    }

    fun sendNotificationSnoozedEvent() {
        AnalyticsTracker.getInstance().onInAppMessageSnoozed(inAppMessage.id)
    }

    companion object {
        /**
         * The member's public key among the team's member keys; null when the member has none yet.
         * Throws when the keys cannot be fetched.
         */
        suspend fun findMemberPublicKey(message: InAppMessage): String? = withContext(Dispatchers.IO) {
            val apiKey = AppSettings.getInstance().apiKey ?: throw IllegalStateException("Signed out")
            KeySyncClient().apply { this.apiKey = apiKey }.requestTeamMemberPublicKeys()
                .objects.firstOrNull { it.user == message.memberEmail }?.publicKey
        }

        /**
         * Opens this account's secret (kept sealed for its own key pair), seals it for the
         * member's public key and posts it; false when the device has no key pair or secret, or
         * the exchange or the post fails.
         */
        suspend fun exchangeKey(message: InAppMessage, memberPublicKey: String): Boolean {
            val keys = TermiusKeyStorage(AppSettings.getInstance().keyValueStorage)
            val publicKey = keys.publicKey ?: return false
            val privateKey = keys.privateKey ?: return false
            val own = Crypto.Systems.FromKeyPair(KeyPair(publicKey, privateKey))
            val secret = keys.password?.let { own.decrypt(it) }
            if (own.lastErrorAndDispose != 0 || secret == null) {
                return false
            }
            val result = ConfirmAccessToTeamMemberRepository().confirmAccessToTeamMember(
                secret, publicKey, privateKey, message.encryptedKey.orEmpty(), memberPublicKey)
            return result is ConfirmAccessResult.Success
        }
    }
}
