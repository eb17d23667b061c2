/*
 * Fragment view for a team-trial step that relabels the continue button to the done text and sends
 * its clicks and copy-link presses to the presenter. Back presses and finishFlow close the hosting
 * activity, and each action waits in launchWhenStarted until the fragment is at least started.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialExpiresInviteColleaguesView
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialExpiresInviteColleaguesPresenter
import moxy.ktx.moxyPresenter

class TeamTrialExpiresInviteColleagues :
    TeamTrialBaseFragment(),
    TeamTrialExpiresInviteColleaguesView {
    private val presenter by moxyPresenter { TeamTrialExpiresInviteColleaguesPresenter() }

    override fun initContinueButtonListener() {
        // Waiting until started means the fragment's view exists before the button lookup runs.
        lifecycleScope.launchWhenStarted {
            (view?.findViewById<TextView>(R.id.continue_button) as TextView).setOnClickListener {
                presenter.onContinueButtonClicked()
            }
        }
    }

    override fun onCopyInvitationLinkButtonPressed() {
        lifecycleScope.launchWhenStarted {
            presenter.onCopyInvitationLinkButtonPressed()
        }
    }

    override fun initView() {
        super.initView()

        lifecycleScope.launchWhenStarted {
            val doneButtonText = getString(R.string.done)
            setContinueButtonText(doneButtonText)
        }
    }

    /**
     * Back does not return to an earlier step; it ends the flow the same way finishFlow does.
     */
    override fun onBackPressed() {
        finishFlow()
    }

    override fun finishFlow() {
        lifecycleScope.launchWhenStarted {
            requireActivity().finish()
        }
    }
}
