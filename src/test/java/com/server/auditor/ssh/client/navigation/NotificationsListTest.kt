/*
 * Checks the notifications list on the main screen against messages served by the cloud. Each
 * message kind renders its own row, and pull-to-refresh loads messages added later. An empty list
 * shows the up-to-date state. A refresh with the server stopped shows the offline snackbar and
 * stops the refresh spinner. Sign-in, opening the list, reading rows and waiting come from
 * InAppMessageScreens.
 */
package com.server.auditor.ssh.client.navigation

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.server.auditor.ssh.client.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationsListTest : InAppMessageScreens() {

    /** The pull gesture hands the swipe layout's listener the refresh, as the layout does. */
    private fun pullToRefresh(activity: SshNavigationDrawerActivity) {
        val layout = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        // SwipeRefreshLayout keeps its listener in the private field mListener and has no getter
        // for it, so reflection reads it. Calling onRefresh directly skips the drag gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        idle()
    }

    @Test
    fun messagesOfEachKindShowTheirRowsAndPullToRefreshLoadsNewOnes() {
        val ann = cloud.createAccount("ann@example.com")
        signIn(ann)
        cloud.addMessage(ann, "changelog", null, "What's new", "Faster <b>sync</b>")
        cloud.addMessage(ann, "survey", null, "How do you like the app?", "Pick a face")
        cloud.addMessage(ann, "enable_crypto", null, "New encryption", "Move your data").addProperty("button_name", "Enable")
        // A message of this kind with an empty title and body still gets a row, whose title comes
        // from a string resource.
        cloud.addMessage(ann, "rooted", null, "", "")
        cloud.requestAccess(ann, cloud.createAccount("bob@example.com"))
        val activity = startMainScreen()
        val list = openNotifications(activity)

        // Four messages plus one access request make five rows, and the row order follows the
        // order the messages were added.
        waitUntil("five rows") { rows(list).size == 5 }
        val rows = rows(list)
        // The HTML body is shown as plain text, so the bold tag leaves only the words Faster sync.
        assertEquals(listOf("What's new", "Faster sync"), rows[0])
        assertEquals("How do you like the app?", rows[1][0])
        assertTrue(rows[2].toString(), rows[2].containsAll(listOf("New encryption", "Move your data", "Enable")))
        assertTrue(rows[3].toString(), rows[3].contains(activity.getString(R.string.notification_rooted_title)))
        // The access-request row shows the requester's initial, the email address and the grant
        // button.
        assertTrue(rows[4].toString(), rows[4].containsAll(listOf("Access request", "B", "bob@example.com", "Grant access")))
        // With rows present, the up-to-date text is gone.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.you_up_to_date_text).visibility)

        cloud.addMessage(ann, "changelog", null, "Later news", "More")
        pullToRefresh(activity)
        waitUntil("the new row") { rows(list).size == 6 }
        assertEquals("Later news", rows(list)[5][0])
    }

    @Test
    fun withNoMessagesTheEmptyStateShowsAndOfflineTellsSo() {
        signIn(cloud.createAccount("ann@example.com"))
        val activity = startMainScreen()
        openNotifications(activity)
        waitUntil("the empty state") { activity.findViewById<View>(R.id.you_up_to_date_text).isShown }
        assertTrue(activity.findViewById<View>(R.id.check_back_later_text).isShown)

        // Stopping the server makes the next refresh fail.
        cloud.stop()
        pullToRefresh(activity)
        waitUntil("the offline message") { snackbarText(activity) == activity.getString(R.string.toast_internet_available) }
        assertTrue(activity.findViewById<View>(R.id.you_up_to_date_text).isShown)
        // After the failed refresh, the empty state stays and the spinner stops.
        assertTrue(!activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).isRefreshing)
    }
}
