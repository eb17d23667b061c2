/*
 * Robolectric test of the notifications list, built on InAppMessageScreens, which supplies the
 * cloud, sign-in, device-key, team and polling helpers used here. Four items are queued for a
 * signed-in account: a survey, an encryption prompt, a changelog and a team member's access
 * request. Each row's control is then used in turn and checked by what it stores, starts or sends.
 * Rows are addressed by list position 0 to 3, which relies on them appearing in the order they
 * were added.
 */
package com.server.auditor.ssh.client.fragments.notifications

import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.InAppMessageScreens
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.NewCryptoActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationRowActionsTest : InAppMessageScreens() {

    @Test
    fun eachRowDoesItsAction() {
        val owner = cloud.createAccount("owner@example.com")
        signIn(owner)
        // The device's secret bytes, compared later with what the team member receives.
        val secret = deviceKeys()
        val bob = teamMember(owner, "bob@example.com")
        // Kept so the answer the app writes back can be read from it.
        val survey = cloud.addMessage(owner, "survey", null, "How do you like the app?", "Pick a face")
        // The button_name property gives the encryption row the Enable label that click looks for.
        cloud.addMessage(owner, "enable_crypto", null, "New encryption", "Move your data").addProperty("button_name", "Enable")
        cloud.addMessage(owner, "changelog", null, "What's new", "Faster sync")
        cloud.requestAccess(owner, bob.first)
        val activity = startMainScreen()
        val list = openNotifications(activity)
        // The messages load asynchronously, so the row count is polled for.
        waitUntil("four rows") { rows(list).size == 4 }

        // the survey reports the face picked (the third, neutral) and opens the team survey
        list.getChildAt(0).findViewById<android.view.View>(R.id.emoji_neutral_view).performClick()
        // The neutral face is the third choice and is reported as 2, so answers count from 0.
        waitUntil("the answer") { survey.get("survey_answer")?.asInt == 2 }
        waitUntil("the team survey") { shadowOf(activity).peekNextStartedActivity() != null }
        val teamSurvey = shadowOf(activity).nextStartedActivity
        assertEquals(FragmentNavigationContainerActivity::class.java.name, teamSurvey.component?.className)
        assertEquals("teamSurveyFeature", teamSurvey.action)
        // The team survey is started with the same value, 2, as its position extra.
        assertEquals(2, teamSurvey.getIntExtra("position", -1))

        click(list.getChildAt(1), "Enable")
        assertEquals(NewCryptoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        // no app opens the changelog page: nothing opens; with a browser the page opens
        list.getChildAt(2).performClick()
        // With no activity able to handle the page, the click starts nothing; registering a
        // ResolveInfo for that exact VIEW intent makes the same click start it.
        assertNull(shadowOf(activity).nextStartedActivity)
        val page = Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/android-changelog"))
        shadowOf(activity.packageManager).addResolveInfoForIntent(page, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        list.getChildAt(2).performClick()
        assertEquals(page.data, shadowOf(activity).nextStartedActivity.data)

        // granting the team member access seals this account's secret for the member's key
        click(list.getChildAt(3), "Grant access")
        waitUntil("the key exchange") { secretReceived(bob) != null }
        // The member must receive the device secret byte for byte.
        assertArrayEquals(secret, secretReceived(bob))
        // Afterwards the fourth row shows the done label.
        waitUntil("the done button") { rows(list)[3].contains(activity.getString(R.string.done)) }
    }
}
