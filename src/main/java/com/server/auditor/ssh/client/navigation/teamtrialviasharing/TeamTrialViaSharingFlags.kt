package com.server.auditor.ssh.client.navigation.teamtrialviasharing

/**
 * The team trial set-up's switches, loaded before the account screen shows. None reach this
 * build, so there is nothing to load.
 */
class TeamTrialViaSharingFlags {

    fun initialize() = Unit
}
