/*
 * Shows the error step of the team trial creation flow and hands its retry, close and back actions
 * to a Moxy presenter built from the navigation arguments. The presenter answers through the view
 * methods. It can set the subtitle text, retry by going to the loading destination with the same
 * sharing data, go back past the loading screen, or end the activity with a cancelled result. Each
 * view action runs in a lifecycle coroutine, so it waits until the fragment is at least started or
 * created before it touches the view or navigation.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.app.Activity
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialErrorView
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialErrorPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class CreateTeamTrialError : MvpAppCompatFragment(R.layout.create_team_trial_error), TeamTrialErrorView {

    private val args by navArgs<CreateTeamTrialErrorArgs>()
    /**
     * The presenter is created lazily, so the arguments are read only when it is first needed.
     */
    private val presenter by moxyPresenter {
        CreateTeamTrialErrorPresenter(
            args.createTeamTrialSharingData,
            args.errorDescription
        )
    }
    /**
     * Assigned in onCreate and removed in onDestroy, so the back callback lives only as long as
     * this fragment.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun initView() {
        lifecycleScope.launchWhenStarted {
            view!!.findViewById<MaterialButton>(R.id.retry_button)
                .setOnClickListener { presenter.onRetryButtonPressed() }
            view!!.findViewById<AppCompatImageView>(R.id.close_button)
                .setOnClickListener { presenter.onCloseButtonPressed() }
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenStarted {
            // With inclusive set to false the loading destination stays on top, so the following
            // navigateUp starts from the loading screen rather than from this error screen.
            findNavController().popBackStack(R.id.createTeamTrialLoading, false)
            findNavController().navigateUp()
        }
    }

    override fun updateErrorDescription(description: String) {
        lifecycleScope.launchWhenCreated {
            view!!.findViewById<AppCompatTextView>(R.id.subtitle_text)
                .text = description
        }
    }

    override fun finishFlow() {
        lifecycleScope.launchWhenStarted {
            // The cancelled result tells the calling activity that no team trial was created.
            requireActivity().setResult(Activity.RESULT_CANCELED)
            requireActivity().finish()
        }
    }

    override fun retryLastServerRequest(createTeamTrialSharingData: CreateTeamTrialSharingData) {
        lifecycleScope.launchWhenStarted {
            val action = CreateTeamTrialErrorDirections.actionCreateTeamTrialErrorToCreateTeamTrialLoading(createTeamTrialSharingData)
            findNavController().navigate(action)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering with this fragment as owner sends back presses to the presenter instead of
        // the default pop.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        onBackPressedCallback.remove()
        super.onDestroy()
    }
}
