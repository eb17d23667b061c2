/*
 * Collects the team's name in the team trial set-up and hands it to a Moxy presenter, which
 * decides when Continue is enabled and where to go next. The presenter is built from the bundle
 * that groupStep in CreateTeamTrialNavigation writes. initView wires the name field and the
 * buttons to the presenter. The presenter reaches the screen through setTeamName,
 * updateContinueButtonVisibility and the navigate methods. Going to the account screen passes
 * plain bundle values, while going to the loading screen passes one serialized
 * CreateTeamTrialSharingData that carries the stored API key's user name.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.os.Bundle
import android.view.View
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialNameView
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialCompanyDetailsPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The team's name in the team trial set-up, after the group to share is chosen (its arguments are
 * the group step's).
 */
class CreateTeamTrialCompanyDetails : MvpAppCompatFragment(R.layout.create_team_trial_company_details), TeamTrialNameView {

    /**
     * This runs when Moxy builds the presenter. A missing string becomes empty and a missing
     * sharingGroupId reads as 0, so the presenter always gets values.
     */
    private val presenter by moxyPresenter {
        val arguments = requireArguments()
        CreateTeamTrialCompanyDetailsPresenter(arguments.getString("sharingKey").orEmpty(),
            arguments.getLong("sharingGroupId"), arguments.getString("groupNameKey").orEmpty())
    }

    /**
     * requireView throws if the view is not created yet or is already gone. Each edit sends the
     * whole field text to the presenter, not just the changed part.
     */
    override fun initView() {
        val view = requireView()
        view.findViewById<EditText>(R.id.team_name_edit_field).doAfterTextChanged { presenter.onTeamNameChanged(it.toString()) }
        view.findViewById<View>(R.id.continue_button).setOnClickListener { presenter.onContinueClick() }
        view.findViewById<View>(R.id.back_button).setOnClickListener { presenter.onBackClick() }
    }

    /**
     * setText also fires the doAfterTextChanged listener once initView has attached it, so a name
     * set here also reaches presenter.onTeamNameChanged.
     */
    override fun setTeamName(teamName: String) {
        requireView().findViewById<EditText>(R.id.team_name_edit_field).setText(teamName)
    }

    /**
     * This enables or disables Continue. The button stays on screen either way.
     */
    override fun updateContinueButtonVisibility(shouldShowButton: Boolean) {
        requireView().findViewById<View>(R.id.continue_button).isEnabled = shouldShowButton
    }

    override fun navigateToCreateAccountScreen(teamName: String, teamId: Long, email: String, companyName: String,
                                               isTrialAcknowledgementCheckboxChecked: Boolean) {
        // These keys are the five that CreateTeamTrialAccountArgs reads back on the account
        // screen.
        findNavController().navigate(R.id.action_createTeamTrialCompanyDetails_to_createTeamTrialAccount, Bundle().apply {
            putString("sharingKey", teamName)
            putLong("sharingGroupId", teamId)
            putString("groupNameKey", email)
            putString("teamNameKey", companyName)
            putBoolean("trialFlag", isTrialAcknowledgementCheckboxChecked)
        })
    }

    /** For an account this device is signed in to: the team trial is set up for it. */
    override fun navigateToLoadingScreen(teamName: String, teamId: Long, email: String, companyName: String,
                                         isTrialAcknowledgementCheckboxChecked: Boolean) {
        // This navigates by destination id rather than by an action. It uses the single key that
        // CreateTeamTrialLoadingArgs reads, and that getter's cast throws if the key is absent.
        // The user name is empty when no API key is stored, and two of the fields are passed as
        // empty strings.
        findNavController().navigate(R.id.createTeamTrialLoading, Bundle().apply {
            putSerializable("createTeamTrialSharingData", CreateTeamTrialSharingData(teamName, teamId, email, companyName,
                "", AppSettings.getInstance().apiKey?.username.orEmpty(), isTrialAcknowledgementCheckboxChecked, ""))
        })
    }

    override fun navigateUp() {
        findNavController().navigateUp()
    }
}
