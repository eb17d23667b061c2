/*
 * Walks the team-trial-via-sharing flow, started from the group editor, through the group name,
 * the team name and an account form whose password strength and reCAPTCHA token gate creation, up
 * to the invite screen. The other tests start from a failed submit: after offline or throttled
 * answers, retry must complete with the data already entered, and after a creation error, close
 * must end the flow without a trial. The flow helpers and the cloud fixture come from
 * TeamTrialScreens, and each step is reached in order before the next field exists.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.view.View
import android.widget.EditText
import com.google.android.gms.safetynet.SafetyNetClient
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.cloud.CloudServer

@RunWith(RobolectricTestRunner::class)
class CreateTeamTrialTest : TeamTrialScreens() {

    @Test
    fun sharingAGroupWithoutAnAccountSetsUpATeamTrialThatSharesIt() {
        val flow = teamTrialFromGroupEditor("Prod")
        // The group the editor saved is the only undeleted one; its local id finds it again after
        // sharing.
        val groupId = AppDependencies.getInstance().groupDbAdapter.itemListWhichNotDeleted.single().idInDatabase
        click(flow, flow.getString(R.string.ttvs_onboarding_screen_create_a_team_button))
        waitUntil("the group step") { flow.findViewById<View>(R.id.group_name_edit_field) != null }
        val name = flow.findViewById<EditText>(R.id.group_name_edit_field)
        assertEquals("Prod", name.text.toString())
        // Emptying the name and focusing the field must put the default shared-group name back
        // before continuing.
        name.setText("")
        name.requestFocus()
        idle()
        assertEquals(flow.getString(R.string.team_trial_via_sharing_default_new_shared_group_name), name.text.toString())
        flow.findViewById<View>(R.id.continue_button).performClick()
        waitUntil("the team step") { flow.findViewById<View>(R.id.team_name_edit_field) != null }
        type(flow, R.id.team_name_edit_field, "Ops")
        flow.findViewById<View>(R.id.continue_button).performClick()
        waitUntil("the account step") { flow.findViewById<View>(R.id.editTextLogin) != null }

        val continueButton = flow.findViewById<View>(R.id.continue_button)
        type(flow, R.id.editTextLogin, "ada@example.com")
        type(flow, R.id.editTextPassword, "password1")
        // "password1" is rated weak, so the warning shows and continue stays disabled.
        waitUntil("the weak password's warning") { flow.findViewById<View>(R.id.tt_password_strength_warning).visibility == View.VISIBLE }
        assertFalse(continueButton.isEnabled)
        // answerEmptyToken is set on the class and so outlives this test; finally resets it even
        // when the wait fails.
        SafetyNetClient.answerEmptyToken = true
        try {
            submitAccount(flow, "ada@example.com", "violet tractor under seven moons")
            waitUntil("the reCAPTCHA error") { snackbarText(flow) == flow.getString(R.string.login_registration_unexpected_error) }
        } finally {
            SafetyNetClient.answerEmptyToken = false
        }
        // A submit without a reCAPTCHA token must not create the account on the server.
        assertNull(cloud.account("ada@example.com"))

        // Pressing continue again, now with a real token, resubmits the form as it is filled in.
        continueButton.performClick()
        waitUntil("the invite screen") { isInviteScreen(flow) }
        val account = cloud.account("ada@example.com")
        val team = cloud.teamTrial(account).team
        assertEquals("Ops", team.name)
        // The team must hold one shared group_set object, and the local group must now be shared
        // under its new title.
        assertEquals(1, cloud.sharedObjects(team, "group_set").size)
        val shared = AppDependencies.getInstance().groupDbAdapter.getItemByLocalId(groupId)
        assertEquals("Team hosts", shared.title)
        assertTrue(shared.isShared)
        assertEquals(account.apiKey, AppSettings.getInstance().apiKey.key)
    }

    @Test
    fun offlineShowsTheOfflineScreenAndRetrySendsTheSameDataAgain() {
        val flow = teamTrialFromGroupEditor("Prod")
        walkToAccount(flow, "Ops")
        // Stopping the server makes the submit fail with the offline description.
        cloud.stop()
        submitAccount(flow, "ada@example.com", "violet tractor under seven moons")
        waitUntil("the offline screen") { errorDescription(flow) == "No internet connection. Connect and try again." }

        // The new server may listen on a different port, so the base URL property is pointed at it
        // before retry.
        cloud = CloudServer().start()
        System.setProperty(com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper.BASE_URL_PROPERTY, cloud.baseUrl())
        click(flow, flow.getString(R.string.team_trial_retry))
        waitUntil("the invite screen") { isInviteScreen(flow) }
        // The team name typed before going offline must reach the new server.
        assertEquals("Ops", cloud.teamTrial(cloud.account("ada@example.com")).team.name)
    }

    @Test
    fun aThrottledAnswerShowsItsWaitAndRetryGoesOnWithTheAccountMade() {
        // Zero requests per window makes the first team-trial request throttled.
        cloud.teamTrialRequestsPerWindow = 0
        val flow = teamTrialFromGroupEditor("Prod")
        walkToAccount(flow, "Ops")
        submitAccount(flow, "ada@example.com", "violet tractor under seven moons")
        waitUntil("the throttled screen") {
            errorDescription(flow) == flow.getString(R.string.two_factor_security_token_throttled_mm_ss, 600)
        }

        // Allowing requests again lets retry create the team for the account the first submit
        // already made.
        cloud.teamTrialRequestsPerWindow = 5
        click(flow, flow.getString(R.string.team_trial_retry))
        waitUntil("the invite screen") { isInviteScreen(flow) }
        assertEquals("Ops", cloud.teamTrial(cloud.account("ada@example.com")).team.name)
    }

    @Test
    fun anErrorShowsItsDescriptionAndCloseEndsTheFlow() {
        // An account already exists for the e-mail with a different passphrase, so the submit ends
        // on the error screen.
        cloud.createAccount("ada@example.com", "an older secret phrase")
        val flow = teamTrialFromGroupEditor("Prod")
        walkToAccount(flow, "Ops")
        submitAccount(flow, "ada@example.com", "violet tractor under seven moons")
        waitUntil("the error screen") {
            errorDescription(flow) == "Something went wrong while creating your team. Try again."
        }
        flow.findViewById<View>(R.id.close_button).performClick()
        waitUntil("closed") { flow.isFinishing }
        // Closing must leave the existing account without a team trial.
        assertNull(cloud.teamTrial(cloud.account("ada@example.com")))
    }
}
