/*
 * Sign-in and sign-up flows run against the local cloud and breached-password servers from
 * SignInScreens. Activities are built by hand, and each started intent is read back through
 * Robolectric shadows. Results are handed back with receiveResult, since no real activity stack
 * runs. The tests cover the welcome carousel, account creation with the trial set-up, sign-up
 * field checks, the password breach check, logging in with a vault sync, log-in errors and the
 * team set-up, password reset, and a forced logout. open records the current activity so debug()
 * can print its texts when a wait times out.
 */
package com.server.auditor.ssh.client.navigation.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.SelectionMode
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.onboarding.WelcomeActivity
import com.server.auditor.ssh.client.synchronization.SyncServiceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SignInTest : SignInScreens() {

    @Test
    fun welcomeCarouselEndsWithAFreeAccountAndBackOnTheFirstSlideClosesIt() {
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        idle()
        val neutral = welcome.findViewById<TextView>(R.id.learn_more_registration)
        val pager = welcome.findViewById<androidx.viewpager2.widget.ViewPager2>(R.id.welcome_carousel_pager)
        // Each click on this button advances the carousel. The second click leads to the slide
        // where its text reads "continue without account", and the third finishes the activity.
        neutral.performClick()
        waitUntil("the second slide") { pager.currentItem == 1 }
        neutral.performClick()
        waitUntil("the last slide") { neutral.text == welcome.getString(R.string.welcome_carousel_continue_without_account) }
        neutral.performClick()
        waitUntil("finished") { welcome.isFinishing }
        // Finishing the carousel this way returns RESULT_CANCELED yet still stores the onboarding
        // flag and a "Free" account type.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(welcome).resultCode)
        assertTrue(AppSettings.getInstance().preferences.getBoolean("onboarding", false))
        assertEquals("Free", AppSettings.getInstance().accountType)

        val closed = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        idle()
        closed.onBackPressedDispatcher.onBackPressed()
        waitUntil("closed") { closed.isFinishing }
        assertEquals(2, shadowOf(closed).resultCode)
    }

    @Test
    fun createAnAccountFromTheWelcomeScreenSignsInAndSyncs() {
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        idle()
        // The drawer's first started activity is the welcome screen, and its intent is used to
        // build that screen.
        val welcomeIntent = shadowOf(drawer).nextStartedActivity
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, welcomeIntent).setup().get()
        idle()
        welcome.findViewById<View>(R.id.create_account_button).performClick()
        idle()
        val signUpIntent = shadowOf(welcome).nextStartedActivity
        assertEquals("registrationFlowAction", signUpIntent.action)
        val signUp = Robolectric.buildActivity(LoginActivity::class.java, signUpIntent).setup().get()
        idle()
        val register = signUp.findViewById<View>(R.id.login_button)
        type(signUp, R.id.editTextLogin, "ada@example.com")
        type(signUp, R.id.editTextPassword, "correct horse battery staple")
        // The register button enables only once valid input is in place, so the test waits for it
        // before clicking.
        waitUntil("register enabled") { register.isEnabled }
        register.performClick()
        waitUntil("trial set-up") { text(signUp).contains(signUp.getString(R.string.trial_setup_sync_everything)) }
        click(signUp, signUp.getString(R.string.trial_setup_sync_everything))
        waitUntil("signed up") { signUp.isFinishing }

        // Sign-up finishes with resultTrialLogined. The stored API key must equal the cloud
        // account's key, a secret key must exist, and the identity must be marked synced.
        assertEquals(LoginActivity.resultTrialLogined, shadowOf(signUp).resultCode)
        val account = cloud.account("ada@example.com")
        assertEquals(account.apiKey, AppSettings.getInstance().apiKey.key)
        assertNotNull(AppSettings.getInstance().secretKey)
        assertTrue(SyncServiceHelper.isIdentitySynced())
        // Results are passed back by hand, first to the welcome screen and then to the drawer.
        // This is what lets the drawer show the account and record a last-sync time.
        shadowOf(welcome).receiveResult(signUpIntent, LoginActivity.resultTrialLogined, null)
        waitUntil("welcome closed") { welcome.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).resultCode)
        shadowOf(drawer).receiveResult(welcomeIntent, Activity.RESULT_OK, null)
        waitUntil("the drawer shows the account") {
            drawer.findViewById<TextView>(R.id.sync_panel_account).text == "ada@example.com"
                    && AppSettings.getInstance().preferences.getString("last_sync_datetime", null) != null
        }
        // The sync must have registered this install's device token with the account.
        assertTrue(account.devices.contains(AppDependencies.getInstance().deviceToken))
    }

    @Test
    fun signUpChecksItsFieldsAndSendsAKnownEmailToLogIn() {
        cloud.createAccount("bob@example.com", "an older secret phrase")
        val signUp = open("registrationFlowAction")
        val register = signUp.findViewById<View>(R.id.login_button)
        // With this email and an 8-character common password, the register button stays disabled.
        type(signUp, R.id.editTextLogin, "bob")
        type(signUp, R.id.editTextPassword, "password")
        idle()
        assertFalse(register.isEnabled)

        type(signUp, R.id.editTextPassword, "correct horse battery staple")
        waitUntil("register enabled") { register.isEnabled }
        register.performClick()
        // A longer password enables the button, and the malformed email is then reported as a
        // field error on the login field.
        assertEquals(signUp.getString(R.string.error_incorrect_format), error(signUp, R.id.editTextLogin))

        type(signUp, R.id.editTextLogin, "bob@example.com")
        register.performClick()
        // An email that already has an account raises the existing-account dialog. Its positive
        // button switches to log-in, shown by the forgot-password text, with the typed email kept.
        waitUntil("existing-account dialog") {
            ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it).title == signUp.getString(R.string.existing_account) } == true
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("log-in") { text(signUp).contains(signUp.getString(R.string.forgot_password)) }
        assertEquals("bob@example.com", signUp.findViewById<TextView>(R.id.editTextLogin).text.toString())
    }

    @Test
    fun passwordBreachCheckTellsABreachedPasswordFromAnother() {
        // Only the first password is seeded as breached, so the same check must report "found" for
        // it and "not found" for the second.
        pwned.addBreached("correct horse battery staple")
        val signUp = open("registrationFlowAction")
        val check = signUp.findViewById<View>(R.id.check_password_hibp_events)
        val warning = signUp.findViewById<TextView>(R.id.password_strength_warning)
        type(signUp, R.id.editTextPassword, "correct horse battery staple")
        // The check button is visible again after each new password is typed, and the test waits
        // for that before clicking.
        waitUntil("check offered") { check.visibility == View.VISIBLE }
        check.performClick()
        waitUntil("found") { warning.text == signUp.getString(R.string.hibp_password_found) }

        type(signUp, R.id.editTextPassword, "violet tractor under seven moons")
        waitUntil("check offered") { check.visibility == View.VISIBLE }
        check.performClick()
        waitUntil("not found") { warning.text == signUp.getString(R.string.hibp_password_not_found) }
    }

    @Test
    fun logInSignsInAndSyncsTheVaultDown() {
        val account = cloud.createAccount("cy@example.com", "a long passphrase of mine")
        // The host's content is a JSON string inside the object. After log-in the host must appear
        // in the local database with the label "db".
        val host = JsonObject().apply { addProperty("content", "{\"label\":\"db\",\"address\":\"db.example\"}") }
        cloud.putObject(account, "host_set", host)
        val login = open("loginFlowAction")
        logIn(login, "cy@example.com", "a long passphrase of mine")
        waitUntil("logged in") { login.isFinishing }

        assertEquals(LoginActivity.resultLogined, shadowOf(login).resultCode)
        assertEquals(account.apiKey, AppSettings.getInstance().apiKey.key)
        waitUntil("the host synced down") {
            AppDependencies.getInstance().hostsDbAdapter.itemListWhichNotDeleted.any { it.title == "db" }
        }
    }

    @Test
    fun logInShowsItsFieldErrorsAndATeamAccountWithLocalDataAsksForTheTeamSetUp() {
        val account = cloud.createAccount("dee@example.com", "the right passphrase")
        val login = open("loginFlowAction")
        // An empty password is refused without waiting, so the error is already on the password
        // field.
        logIn(login, "dee@example.com", "")
        assertEquals(login.getString(R.string.error_empty_password), error(login, R.id.editTextPassword))

        logIn(login, "dee@example.com", "a wrong passphrase")
        // Wrong credentials put the invalid-credentials error on the login field and leave the app
        // logged out.
        waitUntil("refused") { error(login, R.id.editTextLogin) == login.getString(R.string.login_registration_invalid_credentials) }
        assertFalse(AppSettings.getInstance().isLoggedIn)

        // A legacy account in a team, with a host already stored on the device, leads to the team
        // set-up screen after a correct log-in.
        account.legacy = true
        cloud.createTeam("Dee's team", account)
        AppDependencies.getInstance().hostsDbAdapter.add(HostDBModel("local", "local.example", null, null, null))
        logIn(login, "dee@example.com", "the right passphrase")
        waitUntil("team set-up") { text(login).contains(login.getString(R.string.team_setup_continue)) }
    }

    @Test
    fun forgotPasswordSendsTheResetRequestOnlyForAWellFormedEmail() {
        val login = open("loginFlowAction")
        type(login, R.id.editTextLogin, "eve@example.com")
        login.findViewById<View>(R.id.buttonForgotPassword).performClick()
        waitUntil("reset dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        val field = dialog.findViewById<TextView>(R.id.editTextDialog)
        // A malformed email sets a format error on the dialog's field and the dialog stays open.
        // Only the well-formed email is sent, so the cloud records exactly one reset.
        field.text = "eve@"
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(login.getString(R.string.error_incorrect_format), field.error?.toString())
        assertTrue(dialog.isShowing)

        field.text = "eve@example.com"
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("instructions shown") { snackbarText(login) == login.getString(R.string.toast_password_reset_instructions) }
        assertEquals(listOf("eve@example.com"), cloud.passwordResets.toList())
    }

    @Test
    fun forcedLogoutOpensLogInAndLoggingInReturnsToHosts() {
        cloud.createAccount("fay@example.com", "fay's long passphrase")
        AppSettings.getInstance().preferences.edit().putBoolean("onboarding", true).commit()
        // The FORCE_LOGOUT action makes the drawer start the log-in flow, checked by the intent's
        // "loginFlowAction" action.
        val intent = Intent(RuntimeEnvironment.getApplication(), SshNavigationDrawerActivity::class.java)
            .setAction("android.intent.action.FORCE_LOGOUT")
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java, intent).setup().get()
        idle()
        val loginIntent = shadowOf(drawer).nextStartedActivity
        assertEquals("loginFlowAction", loginIntent.action)
        val login = Robolectric.buildActivity(LoginActivity::class.java, loginIntent).setup().get()
        idle()
        logIn(login, "fay@example.com", "fay's long passphrase")
        waitUntil("logged in") { login.isFinishing }
        // Once the log-in result is handed back, the drawer's content frame must hold a fragment
        // implementing SelectionMode.
        shadowOf(drawer).receiveResult(loginIntent, shadowOf(login).resultCode, null)
        idle()
        assertTrue(drawer.supportFragmentManager.findFragmentById(R.id.content_frame)
            is SelectionMode)
    }

    private fun open(action: String): Activity {
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).setAction(action)
        // The built activity becomes current, so debug() reports its texts when a wait times out.
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get().also { current = it; idle() }
    }

    private fun logIn(login: Activity, email: String, password: String) {
        type(login, R.id.editTextLogin, email)
        type(login, R.id.editTextPassword, password)
        // Nothing waits after the click, so each caller waits for the outcome it expects.
        login.findViewById<View>(R.id.login_button).performClick()
    }

    private var current: Activity? = null
    /**
     * Adds the current screen's texts, the recorded password resets and the login field's error to
     * a wait failure, or nothing before open has run.
     */
    override fun debug(): String = current?.let { text(it).toString() + " resets=" + cloud.passwordResets + " err=" + error(it, R.id.editTextLogin) } ?: ""
}
