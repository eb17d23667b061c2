/*
 * Checks how in-app messages from the cloud turn into screens over the main activity. A migrate
 * message starts NewCryptoActivity once, and only after the account's feature toggle is on. Access
 * requests open a ConfirmAccessDialog sheet one at a time: confirming sends the device secret,
 * while remind later snoozes the request. Nothing opens while signed out, on the screens that skip
 * messages, or while the account is locked. Server setup, sign-in, profile fetch, startMainScreen,
 * waiting, idle, texts and click all come from InAppMessageScreens.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.fragments.ConfirmAccessDialog
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.NewCryptoActivity
import com.server.auditor.ssh.client.pincode.PinScreenActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageRoutingTest : InAppMessageScreens() {

    /**
     * Finds the sheet by its fragment tag and returns null when none is attached. The nullable
     * cast keeps the lookup itself from throwing.
     */
    private fun sheet(activity: FragmentActivity): ConfirmAccessDialog? =
        activity.supportFragmentManager.findFragmentByTag("GrantAccessBottomSheetDialogFragment") as ConfirmAccessDialog?

    private fun sheetRoot(activity: FragmentActivity) = sheet(activity)!!.requireDialog().window!!.decorView

    @Test
    fun migrateMessageOpensTheWizardOnceWhenTheMoveIsOn() {
        val ann = cloud.createAccount("ann@example.com")
        signIn(ann)
        val message = cloud.addMessage(ann, null, "termius-message://migrate-to-new-crypto", "New encryption", "")
        fetchProfile()
        val before = startMainScreen()
        // A fixed pause followed by idle gives background fetches a chance to finish. This is a
        // check that nothing opens, so there is no condition to wait for.
        Thread.sleep(200)
        idle()
        assertNull("not on for the account", shadowOf(before).nextStartedActivity)

        // Turning on the toggle and fetching the profile again is what lets the next start open
        // the wizard.
        cloud.inApp(ann).featureToggles.add("new_crypto_migration")
        fetchProfile()
        val activity = startMainScreen()
        waitUntil("the wizard") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(NewCryptoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
        // Handling the message deactivates it on the server, which is why a later start opens
        // nothing.
        waitUntil("the message handled") { !message.get("is_active").asBoolean }

        val again = startMainScreen()
        Thread.sleep(200)
        idle()
        assertNull(shadowOf(again).nextStartedActivity)
    }

    @Test
    fun accessRequestsOpenTheSheetOneAtATimeConfirmPostsTheKeyAndRemindLaterSnoozes() {
        val owner = cloud.createAccount("owner@example.com")
        signIn(owner)
        // The bytes returned here are compared exactly with what the confirmed member receives.
        val secret = deviceKeys()
        val bob = teamMember(owner, "bob@example.com")
        val carol = teamMember(owner, "carol@example.com")
        cloud.requestAccess(owner, bob.first)
        val carolsRequest = cloud.requestAccess(owner, carol.first)
        val activity = startMainScreen()

        waitUntil("bob's sheet") { sheet(activity)?.let { texts(sheetRoot(activity)).contains("bob@example.com") } == true }
        // The button is read through the sheet's dialog window, because the sheet is not part of
        // the activity's own view tree.
        waitUntil("confirm enabled") { sheetRoot(activity).findViewById<android.view.View>(R.id.confirm_button).isEnabled }
        click(sheetRoot(activity), activity.getString(R.string.confirm))
        waitUntil("the key exchange") { secretReceived(bob) != null }
        assertArrayEquals(secret, secretReceived(bob))

        // The second request's sheet appears only after the first has been settled.
        waitUntil("carol's sheet") { sheet(activity)?.let { texts(sheetRoot(activity)).contains("carol@example.com") } == true }
        click(sheetRoot(activity), activity.getString(R.string.grant_access_remind_later))
        // Remind later deactivates the request on the server without sending a key, closes the
        // sheet, and a fresh main screen opens no sheet for it.
        waitUntil("carol's request snoozed") { !carolsRequest.get("is_active").asBoolean }
        assertNull(secretReceived(carol))
        assertNull(sheet(activity))
        assertNull(sheet(startMainScreen()))
    }

    @Test
    fun nothingOpensSignedOutOverTheLockScreenOrOverTheScreensSkipped() {
        val owner = cloud.createAccount("owner@example.com")
        teamMember(owner, "bob@example.com")
        val request = cloud.requestAccess(owner, cloud.account("bob@example.com"))
        // Signed out, no sheet opens even though an active request exists.
        val signedOut = startMainScreen()
        Thread.sleep(300)
        idle()
        assertNull(sheet(signedOut))

        signIn(owner)
        // Signed in, these two screens still open no sheet.
        val screens: List<Activity> = listOf(
            Robolectric.buildActivity(PinScreenActivity::class.java).setup().get(),
            Robolectric.buildActivity(UserProfileActivity::class.java).setup().get())
        Thread.sleep(300)
        idle()
        screens.forEach { assertNull(it.javaClass.simpleName, sheet(it as FragmentActivity)) }
        // The request is still active, so the sheet that appears later shows the earlier checks
        // were not empty only because nothing was pending.
        assertTrue(request.get("is_active").asBoolean)

        // With account_locked set no sheet opens; once it is cleared the sheet appears and the
        // main screen keeps running.
        AppSettings.getInstance().preferences.edit().putBoolean("account_locked", true).commit()
        val locked = startMainScreen()
        Thread.sleep(300)
        idle()
        assertNull(sheet(locked))
        AppSettings.getInstance().preferences.edit().putBoolean("account_locked", false).commit()
        val main = startMainScreen()
        waitUntil("the sheet") { sheet(main) != null }
        assertFalse(main.isFinishing)
    }
}
