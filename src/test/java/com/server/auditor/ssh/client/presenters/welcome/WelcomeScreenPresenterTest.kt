/*
 * Robolectric tests of WelcomeScreenPresenter's Google and Apple sign-in, run against an
 * in-process CloudServer. The server is started per test, and RetrofitHelper's base-URL property
 * is pointed at it. RecordingView logs each view call as a string. awaitCall pumps the main looper
 * until a call with the given prefix appears or five seconds pass. Each test hands the presenter
 * an unsigned identity token built by idToken. It then checks which view call followed, that the
 * app stayed signed out, and that the last progress update hid the dialog.
 */
package com.server.auditor.ssh.client.presenters.welcome

import android.content.Intent
import android.os.Looper
import android.util.Base64
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.signin.view.SignInView
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudServer
import standin.keystore.AndroidKeyStoreProvider

@RunWith(RobolectricTestRunner::class)
class WelcomeScreenPresenterTest {

    /**
     * A new server for each test, stopped in tearDown.
     */
    private lateinit var server: CloudServer
    private val view = RecordingView()

    @Before
    fun setUp() {
        AndroidKeyStoreProvider.install()
        server = CloudServer().start()
        // The property is set after start, so it carries the address the server actually bound.
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, server.baseUrl())
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun googleTokenOfAKnownAccountAsksForThePassphraseStillSignedOut() {
        server.createAccount("user@example.com")
        val presenter = WelcomeScreenPresenter()
        presenter.attachView(view)

        // A token for an existing account leads to the SSO sign-in screen, where the passphrase is
        // asked, instead of signing in directly.
        presenter.onGoogleAuthSuccess(idToken("user@example.com"), "user@example.com")
        awaitCall("showSsoSignInScreen")

        assertFalse(AppSettings.getInstance().isLoggedIn)
        assertEquals("updateProgressDialogVisibility(false)", view.calls.last { it.startsWith("update") })
    }

    @Test
    fun refusedTokenReportsTheError() {
        server.createAccount("user@example.com")
        val presenter = WelcomeScreenPresenter()
        presenter.attachView(view)

        // The token names a different address from the email passed alongside it, and the expected
        // result is the server's invalid-token message shown in a snackbar.
        presenter.onAppleAuthSuccess(idToken("someone@example.com"), "user@example.com")
        awaitCall("showInfoSnackBar(Invalid identity token.)")

        assertFalse(AppSettings.getInstance().isLoggedIn)
        assertEquals("updateProgressDialogVisibility(false)", view.calls.last { it.startsWith("update") })
    }

    /** An identity provider's ID token naming the email (unsigned). */
    private fun idToken(email: String): String {
        // URL-safe alphabet, no line wraps and no padding, the form used for JWT segments.
        val flags = Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        val header = Base64.encodeToString("{\"alg\":\"none\"}".toByteArray(), flags)
        val payload = Base64.encodeToString("{\"email\":\"$email\"}".toByteArray(), flags)
        // Header, payload and an empty signature, joined by dots, so the string ends with a dot.
        return "$header.$payload."
    }

    private fun awaitCall(prefix: String) {
        val deadline = System.currentTimeMillis() + 5000
        // Idling runs callbacks posted to the main looper; the 10 ms sleep gives background work
        // time to finish.
        while (view.calls.none { it.startsWith(prefix) } && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // The failure message lists every recorded call, so a wrong branch is visible.
        assertTrue("no $prefix in ${view.calls}", view.calls.any { it.startsWith(prefix) })
    }

    private class RecordingView : SignInView {
        val calls = mutableListOf<String>()
        override fun initViews() { calls += "initViews" }
        override fun updateProgressDialogVisibility(visible: Boolean) { calls += "updateProgressDialogVisibility($visible)" }
        override fun showLoginScreen() { calls += "showLoginScreen" }
        override fun showSignUpScreen() { calls += "showSignUpScreen" }
        override fun authenticateWithApple() { calls += "authenticateWithApple" }
        override fun authenticateWithGoogle() { calls += "authenticateWithGoogle" }
        override fun performFirebaseAuthManagerSignOut() { calls += "performFirebaseAuthManagerSignOut" }
        override fun performGoogleClientSignOut() { calls += "performGoogleClientSignOut" }
        override fun showInfoSnackBar(message: String) { calls += "showInfoSnackBar($message)" }
        /**
         * serverAuthCode is left out of the record, so assertions match only on the email,
         * provider and new-user flag.
         */
        override fun showSsoSignInScreen(userEmail: String, serverAuthCode: String, provider: Int, newUser: Boolean) {
            calls += "showSsoSignInScreen($userEmail, $provider, $newUser)"
        }
        override fun finishNotInitiated() { calls += "finishNotInitiated" }
        override fun finishWithCancel() { calls += "finishWithCancel" }
        override fun startGoogleSignOnProcess(signInIntent: Intent?) { calls += "startGoogleSignOnProcess" }
        override fun finishByRequest(data: Intent?) { calls += "finishByRequest" }
        override fun selectSlide(position: Int) { calls += "selectSlide($position)" }
        override fun changeLearnMoreToContinue() { calls += "changeLearnMoreToContinue" }
        override fun showSsoSignUpScreen(email: String, idToken: String, requestCode: Int) { calls += "showSsoSignUpScreen" }
    }
}
