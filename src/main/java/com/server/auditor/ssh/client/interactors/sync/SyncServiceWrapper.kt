package com.server.auditor.ssh.client.interactors.sync

import com.server.auditor.ssh.client.synchronization.SyncServiceHelper

/**
 * Starts the first sync of a signed-in account: the device is activated, the account and its key
 * set are fetched, then the vault is synced (with the profile, for an account with a trial).
 */
class SyncServiceWrapper(private val syncServiceHelper: SyncServiceHelper) {

    fun startSync(trialEnabled: Boolean) {
        syncServiceHelper.activateDevice()
        syncServiceHelper.getUserProfile()
        if (trialEnabled) {
            syncServiceHelper.startProfileAndBulkSync()
        } else {
            syncServiceHelper.startFullSync()
        }
    }
}
