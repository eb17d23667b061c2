/*
 * Lets the user name a group, has a Moxy presenter share it with the team, and reports the result
 * to the calling activity. The presenter reaches the screen through initView, onGroupShared,
 * showShareFailedError and closeScreen. initView wires the name field, Continue and Decide later
 * to the presenter. On success the activity finishes with RESULT_OK and an intent carrying the new
 * group's id and the isHostShare flag.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.doAfterTextChanged
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialExpiresSomeDaysShareGroupView
import com.server.auditor.ssh.client.presenters.teamtrial.TeamTrialExpiresSomeDaysShareGroupPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Shares a new group with the team before its trial ends (the account panel's reminder opens it):
 * the group's name (a default one to start with), Continue, or decide later. Arguments, when given:
 * "isHostShare" and "teamId".
 */
class TeamTrialExpiresShareGroup : MvpAppCompatFragment(R.layout.team_trial_expires_share_group),
    TeamTrialExpiresSomeDaysShareGroupView {

    /**
     * With no arguments bundle the presenter gets false and -1. With a bundle that lacks teamId,
     * getLong's default also gives -1.
     */
    private val presenter by moxyPresenter {
        TeamTrialExpiresSomeDaysShareGroupPresenter(arguments?.getBoolean("isHostShare") ?: false,
            arguments?.getLong("teamId", -1L) ?: -1L)
    }

    override fun initView(teamId: Long) {
        val view = requireView()
        val name = view.findViewById<EditText>(R.id.group_name_edit_field)
        val continueButton = view.findViewById<View>(R.id.continue_button)
        // Continue is enabled only while the name has a non-blank character. This check runs on
        // each edit, not on text already in the field when the listener is attached.
        name.doAfterTextChanged { continueButton.isEnabled = !it.isNullOrBlank() }
        continueButton.setOnClickListener {
            // Continue is disabled before the presenter is called, so a second tap cannot send the
            // name again. It comes back on after a failure or after a new edit of the name.
            continueButton.isEnabled = false
            presenter.onContinueButtonPressed(name.text.toString().trim())
        }
        view.findViewById<View>(R.id.decide_later_button).setOnClickListener { presenter.onDecideLaterButtonPressed() }
    }

    override fun onGroupShared(isHostShare: Boolean, groupId: Long) {
        Toast.makeText(requireContext(), R.string.team_trial_group_shared, Toast.LENGTH_LONG).show()
        // The caller reads groupId and isHostShare from this intent. The activity finishes right
        // after, so the toast is the only confirmation shown.
        requireActivity().setResult(Activity.RESULT_OK,
            Intent().putExtra("groupId", groupId).putExtra("isHostShare", isHostShare))
        requireActivity().finish()
    }

    override fun showShareFailedError() {
        val view = requireView()
        view.findViewById<TextView>(R.id.share_error_text).visibility = View.VISIBLE
        // This re-enables the Continue button that the press disabled, so the user can retry with
        // the same name or an edited one.
        view.findViewById<View>(R.id.continue_button).isEnabled = true
    }

    override fun closeScreen() {
        requireActivity().finish()
    }
}
