/*
 * Runs the debug panel's actions, each in its own presenterScope coroutine. Most of them read or
 * write flags in the shared keyValueRepository, and LastReviewDateStore works on that same
 * repository on Dispatchers.IO. On first attach, the view's listeners are set up before the stored
 * flag is read and pushed to the checkbox.
 */
package com.server.auditor.ssh.client.debug

import com.server.auditor.ssh.client.analytics.LastReviewDateStore
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.fragments.hostngroups.SharingHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class DebugPanelPresenter : MvpPresenter<DebugPanelView>() {
    private val keyValueRepository = AppSettings.getInstance().keyValueRepository
    private val lastReviewDateStore = LastReviewDateStore(keyValueRepository, Dispatchers.IO)

    override fun onFirstViewAttach() {
        viewState.initViews()
        presenterScope.launch {
            // A missing key reads as false, so an absent flag and a stored false both leave the
            // checkbox unchecked.
            val wasShared = keyValueRepository.getBoolean("was_data_shared", false)
            viewState.updateWasSharedFlagCheckbox(wasShared)
        }
    }

    fun updateWasSharedFlag(value: Boolean) {
        presenterScope.launch {
            // Only write the flag when setting it, or when it was stored before
            if (value || keyValueRepository.contains("was_data_shared")) {
                with(keyValueRepository.edit()) {
                    putBoolean("was_data_shared", value)
                    apply()
                }
            }
        }
    }

    fun removeWasSharedFlag() {
        presenterScope.launch {
            with(keyValueRepository.edit()) {
                remove("was_data_shared")
                apply()
            }

            // After removal the key reads back as false, so the checkbox is set to match what
            // would now be loaded.
            viewState.updateWasSharedFlagCheckbox(false)
        }
    }

    fun unshareEverything() {
        presenterScope.launch {
            SharingHelper().unshareEverything()
        }
    }

    fun rememberLastReviewDate() {
        presenterScope.launch {
            // The current wall-clock time in epoch milliseconds is stored as the last review date.
            lastReviewDateStore.remember(System.currentTimeMillis())
        }
    }

    fun resetLastReviewDate() {
        presenterScope.launch {
            // Uses the default timestamp argument
            lastReviewDateStore.reset()
        }
    }

    fun setRooted() {
        presenterScope.launch {
            TermiusApplication.markDeviceRooted()
        }
    }

    fun resetAddToSnippetsHint() {
        presenterScope.launch {
            // Removing the key, rather than storing false, returns the hint flag to its state
            // before any value was written.
            keyValueRepository.edit().remove("was_add_to_snippets_hint_presented").apply()
        }
    }
}
