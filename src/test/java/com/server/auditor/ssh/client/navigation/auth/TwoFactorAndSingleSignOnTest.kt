/*
 * Drives the log-in activity and the main screen against the cloud fixture from SignInScreens to
 * check sign-in past e-mail and password: one-time codes, expired sessions unlocked by master
 * password or by e-mail, Google and Apple sign-in with their passphrase and trial screens, the
 * security-token check, and two-factor set-up demanded by a team. Each test first sets up server
 * state through cloud. It then opens screens with open or Robolectric, types and clicks, and polls
 * with waitUntil until the expected screen, error or result code appears. expiredSession only
 * works after signedInWithARevokedKey has stored a key the sync will reject.
 */
package com.server.auditor.ssh.client.navigation.auth

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.interactor.CheckPasswordInteractor
import com.server.auditor.ssh.client.app.repository.AppApiKeyRepository
import com.server.auditor.ssh.client.applock.ApiKeyStorage
import com.server.auditor.ssh.client.auth.interactors.ObtainSecurityTokenInteractor
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.navigation.RequireTwoFactorAuthActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.onboarding.WelcomeActivity
import com.server.auditor.ssh.client.repositories.security.SecurityTokenApiRepository
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * Sign-in beyond e-mail and password: the two-factor code, the master password screens, Google and Apple sign-in
 * with their single sign-on passphrase screens, the security token and the two-factor set-up.
 */
@RunWith(RobolectricTestRunner::class)
class TwoFactorAndSingleSignOnTest : SignInScreens() {

    /**
     * Holds every activity that picker builds, so closePickers can finish each one after the test.
     */
    private val pickers = mutableListOf<Activity>()

    // The stand-ins' pickers and provider sign-in are process-wide: none a test opened stays open for the next one.
    @After
    fun closePickers() {
        pickers.forEach { it.finish() }
        // Ends any provider sign-in still pending with a null result and the cancel error code.
        FirebaseAuth.getInstance().finishProviderSignIn(null, "ERROR_WEB_CONTEXT_CANCELED")
    }

    @Test
    fun twoFactorLogInAsksForTheCodeAndLogsInWithTheRightOne() {
        val account = cloud.createAccount("gus@example.com", "gus's long passphrase")
        val secret = cloud.enableTwoFactor(account)
        val login = codeScreen("gus@example.com", "gus's long passphrase")
        val code = login.findViewById<TextInputLayout>(R.id.totp_2fa_code_input_layout)

        // Confirming with an empty field must set the required-field error on the layout.
        login.findViewById<View>(R.id.confirm_button).performClick()
        waitUntil("empty code refused") { code.error == login.getString(R.string.required_field) }
        // Types a code that cannot be the current one: 000000, or 000001 when the current code
        // happens to be 000000.
        type(login, R.id.totp_2fa_code_input_field, if (totp(secret) == "000000") "000001" else "000000")
        login.findViewById<View>(R.id.confirm_button).performClick()
        waitUntil("wrong code refused") { code.error == login.getString(R.string.otp_invalid_error) }

        // The code for this moment, computed from the secret the server holds, must finish the
        // activity with resultLogined and store the account's API key.
        type(login, R.id.totp_2fa_code_input_field, totp(secret))
        login.findViewById<View>(R.id.confirm_button).performClick()
        waitUntil("logged in") { login.isFinishing }
        assertEquals(LoginActivity.resultLogined, shadowOf(login).resultCode)
        assertEquals(account.apiKey, AppSettings.getInstance().apiKey.key)
    }

    @Test
    fun aTeamAccountWithLocalDataAsksForTheTeamSetUpAfterItsCode() {
        val account = cloud.createAccount("hal@example.com", "hal's long passphrase")
        val secret = cloud.enableTwoFactor(account)
        // A legacy account in a team, plus one host saved locally before log-in, makes the code
        // step lead to the team set-up screen.
        account.legacy = true
        cloud.createTeam("Hal's team", account)
        AppDependencies.getInstance().hostsDbAdapter.add(HostDBModel("local", "local.example", null, null, null))
        val login = codeScreen("hal@example.com", "hal's long passphrase")
        type(login, R.id.totp_2fa_code_input_field, totp(secret))
        login.findViewById<View>(R.id.confirm_button).performClick()
        waitUntil("team set-up") { text(login).contains(login.getString(R.string.team_setup_continue)) }
    }

    @Test
    fun anExpiredSessionAsksForTheMasterPasswordResumesTheSyncAndLogsOut() {
        val account = cloud.createAccount("hal@example.com", "hal's long passphrase")
        // Stores a key the server rejects, with the master password flag set, so a sync from the
        // main screen opens the master password screen.
        signedInWithARevokedKey("hal@example.com", masterPasswordSet = true)
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        val screen = expiredSession(drawer)
        val field = R.id.master_password_input_field
        assertTrue(visible(screen, R.id.confirm_button))

        screen.findViewById<View>(R.id.confirm_button).performClick()
        // The empty-password check gives its error at once, so it is asserted right after the
        // click without polling.
        assertEquals(screen.getString(R.string.error_empty_password), error(screen, field))
        type(screen, field, "not hal's passphrase")
        screen.findViewById<View>(R.id.confirm_button).performClick()
        waitUntil("wrong password refused") { error(screen, field) == screen.getString(R.string.incorrect_password) }

        type(screen, field, "hal's long passphrase")
        screen.findViewById<View>(R.id.confirm_button).performClick()
        waitUntil("unlocked") { screen.isFinishing }
        // An unlock ends the screen with result code 191; the e-mail unlock test checks for the
        // same code.
        assertEquals(191, shadowOf(screen).resultCode)
        assertEquals(account.apiKey, AppSettings.getInstance().apiKey.key)
        assertNotNull(AppSettings.getInstance().secretKey)
        // The device token turning up among the account's devices shows that the sync ran again
        // with the new key.
        waitUntil("the sync resumed") { AppDependencies.getInstance().deviceToken in account.devices }

        // Revokes the key again on the same main screen to reach the flow a second time; logging
        // out from it must clear the stored API key.
        signedInWithARevokedKey("hal@example.com", masterPasswordSet = true)
        val again = expiredSession(drawer)
        again.findViewById<View>(R.id.logout_button).performClick()
        waitUntil("logged out") { again.isFinishing }
        assertNull(AppSettings.getInstance().apiKey)
    }

    @Test
    fun anExpiredSessionWithoutAMasterPasswordChecksTheEmailAndTellsWhatWouldBeLost() {
        val account = cloud.createAccount("ida@example.com", "ida's long passphrase")
        // Without a master password the screen asks for e-mail and password and counts unsynced
        // local data; the one host added below shows as "1 item".
        signedInWithARevokedKey("ida@example.com", masterPasswordSet = false)
        AppDependencies.getInstance().hostsDbAdapter.add(HostDBModel("local", "local.example", null, null, null))
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        val screen = expiredSession(drawer)
        waitUntil("the unsynced data") { text(screen, R.id.lost_data_value) == "1 item" }
        assertEquals("ida@example.com", text(screen, R.id.email_input_field))

        type(screen, R.id.email_input_field, "ida@")
        type(screen, R.id.master_password_input_field, "ida's long passphrase")
        screen.findViewById<View>(R.id.unlock_button).performClick()
        // An e-mail with nothing after @ is refused for its format at once, before any server
        // check.
        assertEquals(screen.getString(R.string.error_incorrect_format), error(screen, R.id.email_input_field))

        type(screen, R.id.email_input_field, "ida@example.com")
        screen.findViewById<View>(R.id.unlock_button).performClick()
        waitUntil("unlocked") { screen.isFinishing }
        assertEquals(191, shadowOf(screen).resultCode)
        assertEquals(account.apiKey, AppSettings.getInstance().apiKey.key)
    }

    @Test
    fun googleFromTheWelcomeScreenSignsAKnownAccountInWithItsPassphrase() {
        val account = cloud.createAccount("jo@example.com", "jo's encryption passphrase")
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        idle()
        welcome.findViewById<View>(R.id.sign_in_with_google_button).performClick()
        pickGoogleAccount(welcome, "jo@example.com")
        // Picking the account hands a result back to the welcome screen, which must start an
        // intent with the single sign-on action; open then runs that intent as a LoginActivity.
        waitUntil("the single sign-on flow") { shadowOf(welcome).peekNextStartedActivity() != null }
        val intent = shadowOf(welcome).nextStartedActivity
        assertEquals("singleSignOnFlowAction", intent.action)
        val sso = open(intent)
        val field = R.id.passphrase_input_field

        type(sso, field, "not jo's passphrase")
        sso.findViewById<View>(R.id.continue_button).performClick()
        // A wrong passphrase must set the invalid-passphrase error and leave no API key stored.
        waitUntil("wrong passphrase refused") { error(sso, field) == sso.getString(R.string.login_registration_invalid_passphrase) }
        assertNull(AppSettings.getInstance().apiKey)

        sso.findViewById<View>(R.id.forgot_passphrase_button).performClick()
        waitUntil("reset dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        // The reset dialog's positive button must make the server record a password reset for the
        // account's e-mail.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("reset sent") { cloud.passwordResets.contains("jo@example.com") }

        // The right passphrase finishes with resultLogined and stores both the API key and a
        // secret key.
        type(sso, field, "jo's encryption passphrase")
        sso.findViewById<View>(R.id.continue_button).performClick()
        waitUntil("signed in") { sso.isFinishing }
        assertEquals(LoginActivity.resultLogined, shadowOf(sso).resultCode)
        assertEquals(account.apiKey, AppSettings.getInstance().apiKey.key)
        assertNotNull(AppSettings.getInstance().secretKey)
    }

    @Test
    fun appleFromLogInSignsANewAccountUpWithAPassphraseThroughTheTrialSetUp() {
        // An e-mail the server does not know leads to sign-up: an explanation, then a passphrase
        // field whose strength gates the continue button.
        val login = open(Intent().setAction("loginFlowAction"))
        login.findViewById<View>(R.id.sign_in_with_apple_button).performClick()
        pickAppleAccount(login, "kim@example.com")
        waitUntil("the passphrase explanation") { text(login).contains(login.getString(R.string.passphrase_explanation)) }
        login.findViewById<View>(R.id.continue_button).performClick()
        waitUntil("the passphrase screen") { visible(login, R.id.passphrase_input_field) }
        val next = login.findViewById<View>(R.id.continue_button)

        // "password" is rated weak, so the warning shows and continue stays disabled.
        type(login, R.id.passphrase_input_field, "password")
        waitUntil("weak rated") { visible(login, R.id.password_strength_warning) }
        assertTrue(!next.isEnabled)
        type(login, R.id.passphrase_input_field, "kim's quiet violet tractor")
        waitUntil("strong enough") { next.isEnabled }
        next.performClick()
        waitUntil("trial set-up") { text(login).contains(login.getString(R.string.trial_setup_sync_everything)) }
        // Choosing to sync everything must finish with resultTrialLogined and the new account's
        // key.
        click(login, login.getString(R.string.trial_setup_sync_everything))
        waitUntil("signed up") { login.isFinishing }
        assertEquals(LoginActivity.resultTrialLogined, shadowOf(login).resultCode)
        assertEquals(cloud.account("kim@example.com").apiKey, AppSettings.getInstance().apiKey.key)
    }

    @Test
    fun socialSignInFromRegistrationIgnoresACancelAndTellsASecondTapItIsInProgress() {
        val signUp = open(Intent().setAction("registrationFlowAction"))
        signUp.findViewById<View>(R.id.sign_in_with_google_button).performClick()
        idle()
        val chooser = shadowOf(signUp).nextStartedActivity
        // Opens the Google chooser as a picker; cancelling it and feeding its result back must
        // show no snackbar and leave the registration form in place.
        val picker = picker(chooser)
        click(picker, "Cancel")
        shadowOf(signUp).receiveResult(chooser, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        waitUntil("the cancel ignored") { snackbarText(signUp) == null && visible(signUp, R.id.editTextLogin) }

        signUp.findViewById<View>(R.id.sign_in_with_apple_button).performClick()
        idle()
        // The first Apple tap starts a provider sign-in, and a second tap while it is pending must
        // show the in-progress snackbar.
        signUp.findViewById<View>(R.id.sign_in_with_apple_button).performClick()
        waitUntil("in progress") { snackbarText(signUp) == "Sign-in is already in progress!" }
        // Cancels the pending picker so that no sign-in outlives this test.
        click(picker(shadowOf(signUp).nextStartedActivity), "Cancel")
        idle()
    }

    @Test
    fun securityTokenNeedsTheMasterPasswordAndTellsHowLongATooManyAttemptsLockLasts() {
        val account = cloud.createAccount("lou@example.com", "lou's long passphrase")
        // Stores the account's real key, so the interactor sends its requests with it.
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().keyValueStorage,
            ApiKey(account.username, account.apiKey, account.salt, account.hmacSalt))
        val outcomes = mutableListOf<String>()
        // Each callback appends one label, or the message given to showError, so the order of
        // outcomes can be compared.
        val callback = object : CheckPasswordInteractor.Callback {
            override fun onTokenReceived(token: String) { outcomes += "token" }
            override fun onAuthenticationRequired() { outcomes += "authentication required" }
            override fun onDenied() { outcomes += "denied" }
            override fun onNetworkError() { outcomes += "network" }
            override fun showError(message: String) { outcomes += message }
            override fun onUnknownError() { outcomes += "unknown" }
        }
        val keys = AppApiKeyRepository(AppSettings.getInstance().keyValueStorage)
        val check = CheckPasswordInteractor(SecurityTokenApiRepository(keys), ObtainSecurityTokenInteractor(), { false }, keys, callback)
        runBlocking {
            check.checkPassword(HexCodec.textToHexBytes("lou's long passphrase"))
            // One right password, then four wrong ones, in order.
            repeat(4) { check.checkPassword(HexCodec.textToHexBytes("a wrong one")) }
        }
        // The right password gives a token and the next three wrong ones are denied; the fourth
        // wrong one must give a message instead.
        assertEquals(listOf("token", "denied", "denied", "denied"), outcomes.take(4))
        // The regex accepts only a wait of 00:ss or 01:ss, such as "Too many attempts. Try again
        // in 00:59."; the message itself is the failure text.
        assertTrue(outcomes[4], Regex("Too many attempts\\. Try again in 0[01]:\\d\\d\\.").matches(outcomes[4]))
    }

    @Test
    fun aTeamThatRequiresTwoFactorGetsItSetUpFromTheSync() {
        val account = cloud.createAccount("max@example.com", "max's long passphrase")
        cloud.twoFactor(account).required = true
        // The helper's revoked key is replaced with the real one on the next line; the helper is
        // still needed for the preferences it writes.
        signedInWithARevokedKey("max@example.com", masterPasswordSet = true)
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().keyValueStorage,
            ApiKey(account.username, account.apiKey, account.salt, account.hmacSalt))
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        idle()
        // A full sync must make the main screen start RequireTwoFactorAuthActivity, which is then
        // built from that very intent.
        AppDependencies.getInstance().syncServiceHelper.startFullSync()
        waitUntil("the two-factor set-up") {
            shadowOf(drawer).peekNextStartedActivity()?.component?.className == RequireTwoFactorAuthActivity::class.java.name
        }
        val intent = shadowOf(drawer).nextStartedActivity
        val setUp = Robolectric.buildActivity(RequireTwoFactorAuthActivity::class.java, intent).setup().get()
        assertEquals(setUp.getString(R.string.two_factor_required_by_team), text(setUp, R.id.two_factor_setup_message))
        val providers = setUp.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.two_factor_providers)
        // Only one provider is listed; after clicking it, playCheckmark drives its icon's
        // animation, and the test then waits for the code field.
        waitUntil("the providers") { providers.childCount == 1 }
        providers.getChildAt(0).performClick()
        playCheckmark(providers.getChildAt(0).findViewById<android.widget.ImageView>(R.id.two_factor_provider_icon).drawable)
        waitUntil("the secret") { visible(setUp, R.id.two_factor_code) }
        // The secret is the last space-separated word of the set-up message.
        val secret = text(setUp, R.id.two_factor_setup_message).substringAfterLast(' ')

        // A code computed from that secret finishes with resultCodeTwoFactorEnabled, and the
        // server must now hold the same secret.
        type(setUp, R.id.two_factor_code, totp(secret))
        setUp.findViewById<View>(R.id.confirm_button).performClick()
        waitUntil("set up") { setUp.isFinishing }
        assertEquals(RequireTwoFactorAuthActivity.resultCodeTwoFactorEnabled, shadowOf(setUp).resultCode)
        assertEquals(secret, cloud.twoFactor(account).secret)
    }

    // A signed-in device whose API key the service no longer takes (the sync answers 401).
    private fun signedInWithARevokedKey(email: String, masterPasswordSet: Boolean) {
        // Overwrites any stored key for the e-mail with one the server will refuse.
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().keyValueStorage, ApiKey(email, "revoked", "c2FsdA==", "c2FsdA=="))
        // Marks onboarding done and drops session_expired, so that no earlier expiry carries over;
        // commit writes at once, before any activity reads the flags.
        AppSettings.getInstance().preferences.edit().putBoolean("onboarding", true)
            .putBoolean("is_master_password_set", masterPasswordSet).remove("session_expired").commit()
    }

    // The sync answers 401: the main screen opens the master password flow.
    private fun expiredSession(drawer: Activity): Activity {
        idle()
        // Drains every activity the main screen has started so far, so the poll below sees only
        // what the sync starts.
        while (shadowOf(drawer).nextStartedActivity != null) Unit
        AppDependencies.getInstance().syncServiceHelper.startFullSync()
        // The poll only peeks, and the intent is taken off the queue only after the master
        // password action shows up.
        waitUntil("the master password flow") { shadowOf(drawer).peekNextStartedActivity()?.action == "masterPasswordFlow" }
        return open(shadowOf(drawer).nextStartedActivity)
    }

    // Robolectric has no RenderThread, where the checkmark animates: it runs on the UI thread instead,
    // as the platform does on a software canvas, and plays to its end.
    private fun playCheckmark(checkmark: android.graphics.drawable.Drawable) {
        // Reaches the platform drawable through the private mDelegateDrawable field of the
        // checkmark's superclass, so it depends on that field name.
        val platform = checkmark.javaClass.superclass
            .getDeclaredField("mDelegateDrawable").apply { isAccessible = true }.get(checkmark)
                as android.graphics.drawable.AnimatedVectorDrawable
        // forceAnimationOnUI is not public API, so it is looked up and invoked by reflection.
        android.graphics.drawable.AnimatedVectorDrawable::class.java.getMethod("forceAnimationOnUI").invoke(platform)
        platform.start()
        // Advancing the main looper one second plays the started animation through.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
    }

    private fun pickGoogleAccount(host: Activity, email: String) {
        idle()
        // Builds the chooser the host started as a picker; the sign-in there sets its result,
        // which is then delivered to the host as if the chooser had returned.
        val chooser = shadowOf(host).nextStartedActivity
        val picker = picker(chooser)
        type(picker, email)
        shadowOf(host).receiveResult(chooser, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun pickAppleAccount(host: Activity, email: String) {
        // The sign-in page starts only after async work, so this polls for it; no result is
        // delivered back to the host here.
        waitUntil("the sign-in page") { shadowOf(host).peekNextStartedActivity() != null }
        type(picker(shadowOf(host).nextStartedActivity), email)
    }

    /**
     * Needs the intent's component to be set; asSubclass throws ClassCastException if the named
     * class is not an Activity.
     */
    private fun picker(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get().also { pickers += it }

    private fun type(picker: Activity, email: String) {
        (find(picker.window.decorView) { it is EditText } as EditText).setText(email)
        click(picker, "Sign in")
        idle()
    }

    /** Log-in with the e-mail and password, up to the screen that asks for the one-time code. */
    private fun codeScreen(email: String, password: String): Activity {
        val login = open(Intent().setAction("loginFlowAction"))
        type(login, R.id.editTextLogin, email)
        type(login, R.id.editTextPassword, password)
        login.findViewById<View>(R.id.login_button).performClick()
        // The code field becoming visible shows that the password was accepted and two-factor is
        // on.
        waitUntil("the code screen") { visible(login, R.id.totp_2fa_code_input_field) }
        return login
    }

    private fun open(intent: Intent): Activity {
        // Points any intent at LoginActivity while keeping its action, which is the only thing
        // telling the flows apart in these tests.
        intent.setClass(RuntimeEnvironment.getApplication(), LoginActivity::class.java)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    /**
     * False when the view is missing, and also when it or any parent is not visible.
     */
    private fun visible(activity: Activity, id: Int): Boolean = activity.findViewById<View>(id)?.isShown == true
}
