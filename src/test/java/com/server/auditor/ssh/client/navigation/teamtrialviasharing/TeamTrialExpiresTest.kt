/*
 * Robolectric tests of the team-trial reminder in the account panel and the screens it opens. Each
 * test makes a signed-in team-trial owner with teamTrialOwner, whose trial ends in three days. It
 * then opens the reminder through openReminder, which waits for the expected label on a fresh main
 * screen, clicks it and builds the activity the click started. The test drives the invite or share
 * screen and checks both what the screen shows and what the cloud server recorded. Tests that
 * expect the invite reminder store a shared group first; tests that expect the share-group
 * reminder store none.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.database.models.GroupDBModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The account panel's reminders as a team trial ends. */
@RunWith(RobolectricTestRunner::class)
class TeamTrialExpiresTest : TeamTrialScreens() {

    /**
     * Stores a local group marked as shared; apply sets the flag before add, so the row is written
     * already shared.
     */
    private fun sharedGroup() {
        AppDependencies.getInstance().groupDbAdapter.add(GroupDBModel("Prod").apply { isShared = true })
    }

    @Test
    fun invitingTwoColleaguesSendsOneAndShowsWhyTheServerRefusedTheOther() {
        // The account is kept so the cloud server's record of the trial can be queried at the end.
        val account = teamTrialOwner(3)
        sharedGroup()
        val invite = openReminder(R.string.sync_panel_team_trial_invite)
        type(invite, R.id.invite_email_field, "bob@example.com")
        invite.findViewById<View>(R.id.invite_button).performClick()
        // waitUntil polls the screen text for a per-address status line: the address, a colon,
        // then role_and_invite_sent formatted with the "member" role.
        waitUntil("the invite sent") { text(invite).contains("bob@example.com: " + invite.getString(R.string.role_and_invite_sent, "member")) }
        // A malformed address. The expected line puts the server's validation message into
        // role_backend_could_not_send_invite together with the role.
        type(invite, R.id.invite_email_field, "carol at example")
        invite.findViewById<View>(R.id.invite_button).performClick()
        waitUntil("the refusal") {
            text(invite).contains("carol at example: " + invite.getString(R.string.role_backend_could_not_send_invite, "member",
                "Enter a valid email address."))
        }
        // Only the first address reaches the trial's invitations, so the refused one left nothing
        // on the server.
        assertEquals(listOf("bob@example.com"), cloud.teamTrial(account).invitations.map { it.get("email").asString })
    }

    @Test
    fun doneClosesTheInviteScreen() {
        teamTrialOwner(3)
        sharedGroup()
        val invite = openReminder(R.string.sync_panel_team_trial_invite)
        // click finds the view by its visible label, here the done text.
        click(invite, invite.getString(R.string.done))
        waitUntil("closed") { invite.isFinishing }
    }

    @Test
    fun sharingAGroupCreatesItSharesItWithTheTeamAndSaysSo() {
        val account = teamTrialOwner(3)
        val share = openReminder(R.string.sync_panel_team_trial_share_group)
        click(share, share.getString(R.string.team_trial_continue))
        // Continue needs no group from the user: the flow creates one and finishes.
        waitUntil("shared") { share.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(share).resultCode)
        assertEquals(share.getString(R.string.team_trial_group_shared), ShadowToast.getTextOfLatestToast())
        // The created group's local id comes back in the result intent as a long; -1 is the
        // fallback when the extra is absent.
        val group = AppDependencies.getInstance().groupDbAdapter.getItemByLocalId(shadowOf(share).resultIntent.getLongExtra("groupId", -1))
        assertEquals(share.getString(R.string.team_trial_via_sharing_default_new_shared_group_name), group.title)
        assertTrue(group.isShared)
        // Exactly one shared object of type group_set exists for the team, so the share reached
        // the server once.
        assertEquals(1, cloud.sharedObjects(cloud.teamTrial(account).team, "group_set").size)
    }

    @Test
    fun aShareThatFailsSaysSoAndDecideLaterCloses() {
        teamTrialOwner(3)
        val share = openReminder(R.string.sync_panel_team_trial_share_group)
        // With the cloud server stopped, the share request fails; the screen stays open and shows
        // its error view instead of finishing.
        cloud.stop()
        click(share, share.getString(R.string.team_trial_continue))
        val error = share.findViewById<TextView>(R.id.share_error_text)
        waitUntil("the share error") { error.visibility == View.VISIBLE }

        // Decide later still closes the screen after a failed share.
        click(share, share.getString(R.string.team_trial_decide_later))
        waitUntil("closed") { share.isFinishing }
    }
}
