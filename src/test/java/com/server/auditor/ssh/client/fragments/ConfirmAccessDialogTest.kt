/*
 * Checks the access-grant sheets that the main screen shows a signed-in team owner for pending
 * access requests, using the cloud, sign-in and UI helpers inherited from InAppMessageScreens. Two
 * requests are queued. Carol's sheet fails to load and keeps confirm disabled. Bob's first confirm
 * fails and his second one delivers the device secret. The test follows the sheets in the order
 * the app presents them.
 */
package com.server.auditor.ssh.client.fragments

import android.view.View
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.InAppMessageScreens
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ConfirmAccessDialogTest : InAppMessageScreens() {

    /**
     * Looked up by tag on every call, so it yields null between sheets and otherwise the view of
     * whichever request is shown; the content lives in the dialog window's decor view, not in the
     * activity's own view tree.
     */
    private fun sheet(activity: SshNavigationDrawerActivity): View? =
        (activity.supportFragmentManager.findFragmentByTag("GrantAccessBottomSheetDialogFragment") as ConfirmAccessDialog?)
            ?.dialog?.window?.decorView

    @Test
    fun loadAndConfirmFailuresShowTheirErrorAndConfirmCanBeTriedAgain() {
        val owner = cloud.createAccount("owner@example.com")
        signIn(owner)
        // Carol is added to the team with a null third argument and her account is created inline
        // for the request; her sheet is expected to show the no-public-key text with confirm
        // disabled.
        cloud.addTeamMember(owner, "carol@example.com", null)
        cloud.requestAccess(owner, cloud.createAccount("carol@example.com"))
        val bob = teamMember(owner, "bob@example.com")
        cloud.requestAccess(owner, bob.first)
        val activity = startMainScreen()

        waitUntil("carol's sheet failing to load") {
            sheet(activity)?.let { texts(it).contains(activity.getString(R.string.team_member_has_no_public_key)) } == true
        }
        val carols = sheet(activity)!!
        assertFalse(carols.findViewById<View>(R.id.confirm_button).isEnabled)
        // Remind later dismisses carol's sheet, after which bob's sheet is expected with confirm
        // enabled.
        click(carols, activity.getString(R.string.grant_access_remind_later))

        waitUntil("bob's sheet") {
            sheet(activity)?.let { texts(it).contains("bob@example.com") && it.findViewById<View>(R.id.confirm_button).isEnabled } == true
        }
        val bobs = sheet(activity)!!
        click(bobs, activity.getString(R.string.confirm))
        // After the failed confirm both buttons stay usable, so the same sheet view is clicked
        // again below.
        waitUntil("the confirm error") { texts(bobs).contains(activity.getString(R.string.failed_granting_access_to_team_data)) }
        assertTrue(bobs.findViewById<View>(R.id.confirm_button).isEnabled)
        assertTrue(bobs.findViewById<View>(R.id.remind_later_button).isShown)

        // The device keys are read after the failed attempt and must equal exactly what bob
        // receives once the retry completes.
        val secret = deviceKeys()
        click(bobs, activity.getString(R.string.confirm))
        waitUntil("the key exchange") { secretReceived(bob) != null }
        assertArrayEquals(secret, secretReceived(bob))
    }
}
