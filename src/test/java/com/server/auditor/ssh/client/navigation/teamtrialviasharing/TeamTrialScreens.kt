package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.GroupSharingTest
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.navigation.auth.SignInScreens
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudServer

/**
 * What the team-trial tests share: opening the flows as the app does, and walking the set-up.
 */
abstract class TeamTrialScreens : SignInScreens() {

    protected var current: Activity? = null

    override fun debug(): String = current?.let { text(it).toString() } ?: ""

    protected fun main(): SshNavigationDrawerActivity =
        Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get().also { idle() }

    /** The feature screen the main screen started, as Android would open it. */
    protected fun open(intent: Intent): FragmentNavigationContainerActivity =
        Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, intent).setup().get()
            .also { current = it; idle() }

    /** An app with no account shares the group from its editor: the team trial opens. */
    protected fun teamTrialFromGroupEditor(group: String): FragmentNavigationContainerActivity {
        AppSettings.getInstance().preferences.edit().putBoolean("onboarding", true).commit()
        AppDependencies.getInstance().groupDbAdapter.add(com.server.auditor.ssh.client.database.models.GroupDBModel(group))
        val main = main()
        GroupSharingTest.row(hosts(main), group).performLongClick()
        idle()
        hosts(main).findViewById<View>(R.id.share_group_button).performClick()
        return open(shadowOf(main).nextStartedActivityForResult.intent)
    }

    private fun hosts(main: SshNavigationDrawerActivity) =
        main.supportFragmentManager.findFragmentById(R.id.content_frame)!!.requireView()

    /** Landing, group (as given), team name: the account screen. */
    protected fun walkToAccount(flow: Activity, teamName: String) {
        click(flow, flow.getString(R.string.ttvs_onboarding_screen_create_a_team_button))
        waitUntil("the group step") { flow.findViewById<View>(R.id.group_name_edit_field) != null }
        flow.findViewById<View>(R.id.continue_button).performClick()
        waitUntil("the team step") { flow.findViewById<View>(R.id.team_name_edit_field) != null }
        type(flow, R.id.team_name_edit_field, teamName)
        flow.findViewById<View>(R.id.continue_button).performClick()
        waitUntil("the account step") { flow.findViewById<View>(R.id.editTextLogin) != null }
    }

    /** Fills the account in and continues once the password is strong enough. */
    protected fun submitAccount(flow: Activity, email: String, password: String) {
        type(flow, R.id.editTextLogin, email)
        type(flow, R.id.editTextPassword, password)
        val continueButton = flow.findViewById<View>(R.id.continue_button)
        waitUntil("continue enabled") { continueButton.isEnabled }
        continueButton.performClick()
    }

    protected fun isInviteScreen(flow: Activity) = flow.findViewById<View>(R.id.invite_email_field) != null

    protected fun errorDescription(flow: Activity): String? =
        flow.findViewById<TextView>(R.id.subtitle_text)?.text?.toString()

    /** A signed-in team-trial owner whose trial ends in days, as the profile fetch keeps it. */
    protected fun teamTrialOwner(days: Int): CloudServer.Account {
        val account = GroupSharingTest.signedIn(cloud)
        cloud.startTeamTrial(account, "Ops", days)
        AppDependencies.getInstance().syncServiceHelper.getUserProfile()
        waitUntil("the profile") {
            AppSettings.getInstance().preferences.getString("key_account_user_type", null) == "TEAM_TRIAL"
        }
        return account
    }

    /** The account panel's reminder of the trial's end, opened. */
    protected fun openReminder(expected: Int): FragmentNavigationContainerActivity {
        val main = main()
        val reminder = main.findViewById<TextView>(R.id.sync_panel_team_trial)
        waitUntil("the reminder") { reminder.visibility == View.VISIBLE && reminder.text == main.getString(expected) }
        reminder.performClick()
        return open(shadowOf(main).nextStartedActivity)
    }
}
