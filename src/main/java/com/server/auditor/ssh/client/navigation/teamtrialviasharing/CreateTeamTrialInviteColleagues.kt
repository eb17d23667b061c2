/*
 * Handles the invite-colleagues step of the team trial flow on top of TeamTrialBaseFragment. It
 * sends continue and copy-link presses to a presenter built from the inviteColleaguesData
 * argument. The presenter calls navigateToSuccessScreen to move on, passing along the sharing
 * group id.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialSuccessView
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialInviteColleaguesPresenter
import moxy.ktx.moxyPresenter

class CreateTeamTrialInviteColleagues : TeamTrialBaseFragment(), TeamTrialSuccessView {

    private val args by navArgs<CreateTeamTrialInviteColleaguesArgs>()
    private val presenter by moxyPresenter { CreateTeamTrialInviteColleaguesPresenter(args.inviteColleaguesData) }

    override fun initContinueButtonListener() {
        lifecycleScope.launchWhenCreated {
            view!!.findViewById<TextView>(R.id.continue_button)
                .setOnClickListener { presenter.onContinueButtonPressed() }
        }
    }

    override fun onCopyInvitationLinkButtonPressed() {
        // The press is forwarded to the presenter, which performs the copy.
        lifecycleScope.launchWhenCreated { presenter.onCopyInvitationLinkButtonPressed() }
    }

    override fun onFinish() {
        // Do nothing
    }

    override fun navigateToSuccessScreen(sharingGroupId: Long) {
        lifecycleScope.launchWhenCreated {
            // The generated action carries sharingGroupId as an argument to the success
            // destination.
            val action = CreateTeamTrialInviteColleaguesDirections.actionInviteColleaguesToCreateTeamTrialSuccess(sharingGroupId)
            findNavController().navigate(action)
        }
    }
}
