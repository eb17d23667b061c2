package com.server.auditor.ssh.client.repositories.team

/**
 * What the team-trial group step says about the group it shares.
 */
class TeamTrialGroupParams {
    class Group {
        /** The texts above and below the group's name. */
        data class Info(val headerText: String, val footerText: String)
    }
}
