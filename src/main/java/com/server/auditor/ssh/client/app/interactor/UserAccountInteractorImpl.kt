/*
 * refreshUserAccount() recomputes the account synchronously from stored strings and assigns it
 * with setValue, so it must run on the main thread. A substring of the stored user type picks the
 * account class. The period's end, measured from the stored server time, gives the days, hours and
 * minutes left and a progress percentage. An expired trial also notifies the callback on every
 * refresh.
 */
package com.server.auditor.ssh.client.app.interactor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.KeyValueRepository
import com.server.auditor.ssh.client.keystorage.KeyValueStorage
import com.server.auditor.ssh.client.models.FreeAccount
import com.server.auditor.ssh.client.models.LoggedOutAccount
import com.server.auditor.ssh.client.models.PremiumAccount
import com.server.auditor.ssh.client.models.StudentAccount
import com.server.auditor.ssh.client.models.TeacherAccount
import com.server.auditor.ssh.client.models.TeamMemberAccount
import com.server.auditor.ssh.client.models.TeamOwnerAccount
import com.server.auditor.ssh.client.models.TrialAccount
import com.server.auditor.ssh.client.models.UserAccount
import java.time.Duration
import java.time.OffsetDateTime

/**
 * Builds the account from what the last account response stored: the user type, the current
 * period and the server's time.
 */
class UserAccountInteractorImpl(
    private val repository: KeyValueRepository,
    keyValueStorage: KeyValueStorage,
    private val appSettings: AppSettings,
    private val callback: UserAccountInteractor.Callback
) : UserAccountInteractor {

    private val userAccount = MutableLiveData<UserAccount>()

    override fun getUserAccountLiveData(): LiveData<UserAccount> = userAccount

    override fun refreshUserAccount() {
        userAccount.value = loadUserAccount()
    }

    private fun loadUserAccount(): UserAccount {
        // A logged-out user returns before any stored value is read.
        if (!appSettings.isUserLoggedIn) {
            return LoggedOutAccount
        }
        // Lowercasing makes the substring tests case-insensitive; for example, "Team_Owner"
        // contains "team".
        val userType = repository.getString("key_account_user_type", "").orEmpty().lowercase()
        val from = parse(repository.getString("key_user_account_period_from", ""))
        val until = parse(repository.getString("key_user_account_period_until", ""))
        // The stored server time is preferred over the device clock. The device time is used only
        // when no parsable server time is stored.
        val now = parse(repository.getString("key_account_now", "")) ?: OffsetDateTime.now()
        // With no end date, zero time is left, so daysLeft and progress are both 0.
        val left = if (until != null) Duration.between(now, until) else Duration.ZERO
        // Any past end date gives -1. Otherwise the result is whole days, truncated, so 2 days and
        // 23 hours gives 2.
        val daysLeft = if (left.isNegative) -1L else left.toDays()
        val total = if (from != null && until != null) Duration.between(from, until).seconds else 0L
        // This is the share of the period still left, in percent. A 30-day period with 6 days left
        // gives 100 * 518400 / 2592000 = 20. A past end is clamped to 0, and a missing or
        // non-positive total gives 0.
        val progress = if (total > 0) (100 * left.seconds.coerceAtLeast(0) / total).toInt() else 0
        val teamOwner = repository.getBoolean("key_is_team_owner", false)
        // The branches are tested in order: "team" comes first, so a type such as "team_trial"
        // becomes a team account. "pro" matches any type that contains it.
        return when {
            userType.contains("team") && teamOwner ->
                TeamOwnerAccount(userType, daysLeft, left.toHours() % 24, progress, false)
            userType.contains("team") -> TeamMemberAccount(userType, "", daysLeft)
            userType.contains("trial") -> {
                if (daysLeft < 0) {
                    // This fires on every refresh while the stored trial is over, not only the
                    // first time.
                    callback.onTrialExpired()
                }
                TrialAccount(false, daysLeft, left.toHours() % 24, left.toMinutes() % 60, progress, "")
            }
            userType.contains("student") -> StudentAccount(daysLeft, false)
            userType.contains("teacher") -> TeacherAccount(daysLeft, false)
            userType.contains("premium") || userType.contains("pro") ->
                PremiumAccount(false, daysLeft, left.toHours() % 24, left.toMinutes() % 60, progress)
            // the plan is not known until the account arrives: the screen shows it loading
            userType.isEmpty() -> FreeAccount
            // the screen's free plan, with its buy buttons
            else -> LoggedOutAccount
        }
    }

    /**
     * Only ISO-8601 date-times with an offset are accepted; null, empty or unparsable strings all
     * give null instead of throwing.
     */
    private fun parse(value: String?): OffsetDateTime? =
        if (value.isNullOrEmpty()) null else runCatching { OffsetDateTime.parse(value) }.getOrNull()
}
