package com.server.auditor.ssh.client.models

/**
 * The account shown on the profile screen, one subtype per plan.
 */
sealed class UserAccount

object FreeAccount : UserAccount()

object NotLoggedInAccount : UserAccount()

/**
 * No paid plan: no account is signed in on this device, or the signed-in account is on the free plan.
 */
object LoggedOutAccount : UserAccount()

class PremiumAccount(
    val isTrialPromptEnabled: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int
) : UserAccount()

class TrialAccount(
    val isTrialPromptEnabled: Boolean,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
    val message: String
) : UserAccount()

class TeamTrialAccount(
    val teamName: String,
    val daysLeft: Long,
    val hoursLeft: Long,
    val minutesLeft: Long,
    val progress: Int,
    val expiredMessage: String
) : UserAccount()

class TrialWithTeamAccount(
    val premiumAccount: PremiumAccount,
    val teamTrialAccount: TeamTrialAccount
) : UserAccount()

class TeamMemberAccount(val teamName: String, val teamOwner: String, val daysLeft: Long) : UserAccount()

class TeamOwnerAccount(
    val teamName: String,
    val timeToRenewal: Long,
    val hoursToRenewal: Long,
    val progress: Int,
    val isTrialPromptEnabled: Boolean
) : UserAccount()

class StudentAccount(val daysLeft: Long, val isTrialPromptEnabled: Boolean) : UserAccount()

class TeacherAccount(val daysLeft: Long, val isTrialPromptEnabled: Boolean) : UserAccount()
