package com.server.auditor.ssh.client.interactors.sharing

import com.server.auditor.ssh.client.repositories.team.TeamRepository

/**
 * Starts Multikey sharing: an account whose team can use Multikey goes on, any other sees what
 * Multikey needs.
 */
class SharingProcessor(private val teamRepository: TeamRepository, private val view: View) {

    interface View {
        fun onShowPromotionScreen()
        fun onSkipPromotionScreen()
    }

    suspend fun startSharing() {
        if (teamRepository.isMultikeyAvailable()) {
            view.onSkipPromotionScreen()
        } else {
            view.onShowPromotionScreen()
        }
    }
}
