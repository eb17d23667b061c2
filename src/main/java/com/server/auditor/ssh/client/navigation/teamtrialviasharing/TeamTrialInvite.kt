package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/**
 * One colleague invited to the team: status 0 while the invite is sent, 2 once sent, 1 when it
 * failed; the message says so.
 */
data class TeamTrialInvite(val id: Long, var status: Int, val email: String, var message: String)
