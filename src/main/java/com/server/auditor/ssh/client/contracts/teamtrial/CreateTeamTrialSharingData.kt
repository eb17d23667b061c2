package com.server.auditor.ssh.client.contracts.teamtrial

import java.io.Serializable

/**
 * What the team-trial set-up collected, handed from screen to screen: the group to share (its
 * local id, or none, and its name), the team's name, the new account (e-mail and the password's
 * hex), the trial flag the sign-up sends and the reCAPTCHA token. A retry sends it again as it is.
 */
data class CreateTeamTrialSharingData(
    val sharingType: String,
    val sharingGroupId: Long,
    val sharingGroupName: String,
    val teamName: String,
    val accountPass: String,
    val accountEmail: String,
    val trialFlag: Boolean,
    val reCaptchaToken: String
) : Serializable
