package com.server.auditor.ssh.client.expiry.screens

import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.database.adapters.GroupDBAdapter
import com.server.auditor.ssh.client.keystorage.KeyValueStorage
import java.time.Duration
import java.time.OffsetDateTime

/**
 * Decides whether the account panel reminds a team-trial owner that the trial ends soon: within
 * [DAYS_BEFORE_EXPIRY] days of the period's end (by the server's clock), it suggests sharing a
 * group while the team shares none, and inviting colleagues once it does.
 */
class TeamTrialExpiresSomeDaysInteractor(
    keyValueStorage: KeyValueStorage,
    private val groupDbAdapter: GroupDBAdapter,
    private val callback: Callback
) {
    interface Callback {
        fun onScreenTypeReceived(screenType: Int)
    }

    suspend fun checkExpiration() {
        callback.onScreenTypeReceived(screenType())
    }

    private fun screenType(): Int {
        val preferences = AppSettings.getInstance().preferences
        val userType = preferences.getString("key_account_user_type", "").orEmpty().lowercase()
        if (!userType.contains("team") || !userType.contains("trial") || !preferences.getBoolean("key_is_team_owner", false)) {
            return NO_SCREEN
        }
        val until = parse(preferences.getString("key_user_account_period_until", "")) ?: return NO_SCREEN
        val now = parse(preferences.getString("key_account_now", "")) ?: OffsetDateTime.now()
        val left = Duration.between(now, until)
        if (left.isNegative || left.toDays() >= DAYS_BEFORE_EXPIRY) {
            return NO_SCREEN
        }
        val sharesGroups = groupDbAdapter.itemListWhichNotDeleted.any { it.isShared }
        return if (sharesGroups) INVITE_COLLEAGUES_SCREEN else SHARE_GROUP_SCREEN
    }

    private fun parse(value: String?): OffsetDateTime? =
        if (value.isNullOrEmpty()) null else runCatching { OffsetDateTime.parse(value) }.getOrNull()

    companion object {
        const val NO_SCREEN = 0
        const val SHARE_GROUP_SCREEN = 1
        const val INVITE_COLLEAGUES_SCREEN = 2
        const val DAYS_BEFORE_EXPIRY = 7L
    }
}
