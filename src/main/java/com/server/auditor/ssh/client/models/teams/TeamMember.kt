package com.server.auditor.ssh.client.models.teams

/**
 * A member (or invited member) of the account's team.
 */
data class TeamMember(val email: String)
