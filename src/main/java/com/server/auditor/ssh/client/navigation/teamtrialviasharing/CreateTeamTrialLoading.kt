/*
 * Shows the screen that is visible while a team trial is being created, and moves to the next
 * screen once the presenter reports the outcome. The presenter is built from the navigation
 * arguments and calls back through the TeamTrialResultView methods below. Each of those methods
 * defers navigation to a coroutine gated on the fragment's lifecycle, so moves that are requested
 * while the fragment is in the background wait until it returns. Back presses go to the presenter
 * instead of popping the stack.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialResultView
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialLoadingPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class CreateTeamTrialLoading: MvpAppCompatFragment(R.layout.create_team_trial_loading), TeamTrialResultView {

    private val args: CreateTeamTrialLoadingArgs by navArgs()

    /**
     * Moxy creates the presenter once and keeps it across configuration changes, so the navigation
     * arguments are read only on that first creation.
     */
    private val presenter by moxyPresenter {
        CreateTeamTrialLoadingPresenter(args.createTeamTrialSharingData)
    }

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering with this fragment as owner limits the callback to the fragment's lifecycle,
        // and it replaces the default back navigation for as long as it stays enabled.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.handleUserBlock()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        // Removes the callback so it no longer intercepts back presses for the activity.
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    override fun navigateToInviteColleaguesScreen(sharingGroupId: Long) {
        lifecycleScope.launchWhenResumed {
            val action = CreateTeamTrialLoadingDirections.actionCreateTeamTrialLoadingToInviteColleagues(sharingGroupId)
            findNavController().navigate(action)
        }
    }

    override fun navigateToThrottlingScreen(createTeamTrialSharingData: CreateTeamTrialSharingData, throttlingTime: Int?) {
        // Gated on STARTED, while the other navigation methods wait for RESUMED.
        lifecycleScope.launchWhenStarted {
            // A throttlingTime of 90 fills the timed message, while null, 0 or a negative value
            // falls back to the generic throttled text.
            val hint = if (throttlingTime != null && throttlingTime > 0) {
                getString(R.string.two_factor_security_token_throttled_mm_ss, throttlingTime)
            } else {
                getString(R.string.request_throttled_undefined)
            }
            val action = CreateTeamTrialLoadingDirections
                .actionCreateTeamTrialLoadingToCreateTeamTrialError(createTeamTrialSharingData)
                .setErrorDescription(hint)
            findNavController().navigate(action)
        }
    }

    override fun navigateToErrorScreen(createTeamTrialSharingData: CreateTeamTrialSharingData) {
        lifecycleScope.launchWhenResumed {
            val action = CreateTeamTrialLoadingDirections
                .actionCreateTeamTrialLoadingToCreateTeamTrialError(createTeamTrialSharingData)
            findNavController().navigate(action)
        }
    }

    override fun navigateToOfflineScreen(createTeamTrialSharingData: CreateTeamTrialSharingData) {
        lifecycleScope.launchWhenResumed {
            val action = CreateTeamTrialLoadingDirections
                .actionCreateTeamTrialLoadingToCreateTeamTrialOffline(createTeamTrialSharingData)
            findNavController().navigate(action)
        }
    }

}
