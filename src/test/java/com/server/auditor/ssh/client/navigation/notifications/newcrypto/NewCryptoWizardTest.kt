/*
 * Runs the new-encryption wizard, opened from the notifications list, against the cloud fixture.
 * The first test covers the e-mailed code with its resend cool-down, the password strength check,
 * and the migration result stored on both the server and the device. The second test covers the
 * offline, failure and already-migrated screens reached through retry. openWizard posts an
 * enable_crypto message, opens the list and taps the row's Enable button. The tests then click by
 * visible text, type into fields by id, and poll until a screen's text appears.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusKeyStorage
import com.server.auditor.ssh.client.applock.ApiKeyStorage
import com.server.auditor.ssh.client.crypto.CryptoParams
import com.server.auditor.ssh.client.navigation.InAppMessageScreens
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NewCryptoWizardTest : InAppMessageScreens() {

    /** The wizard as the notifications list's enable row opens it. */
    private fun openWizard(account: CloudServer.Account): NewCryptoActivity {
        // The message's button_name property supplies the "Enable" label that the row click below
        // looks for.
        cloud.addMessage(account, "enable_crypto", null, "New encryption", "").addProperty("button_name", "Enable")
        val main = startMainScreen()
        val list = openNotifications(main)
        waitUntil("the row") { rows(list).size == 1 }
        click(list.getChildAt(0), "Enable")
        return started(main, NewCryptoActivity::class.java)
    }

    /**
     * True when one of the texts found in the wizard's view tree equals the given string.
     */
    private fun shows(wizard: NewCryptoActivity, text: String) = texts(wizard.window.decorView).contains(text)

    private fun type(wizard: NewCryptoActivity, id: Int, text: String) {
        wizard.findViewById<EditText>(id).setText(text)
        // Idles after each edit so the field's effects, such as errors, the strength label and the
        // button state, are in place before the next check.
        idle()
    }

    @Test
    fun theSentCodeAndAStrongPasswordMoveTheAccount() {
        val ann = cloud.createAccount("ann@example.com", "correct horse battery staple")
        // A one-second resend cool-down keeps the wait below short.
        cloud.inApp(ann).resendCoolDownSeconds = 1
        signIn(ann)
        val wizard = openWizard(ann)
        click(wizard.window.decorView, "Enable")
        waitUntil("the code screen") { wizard.findViewById<View>(R.id.code_input)?.isShown == true }

        val sent = cloud.inApp(ann).code
        // Types a code that cannot be the one sent: 000000, or 111111 when the sent code is
        // 000000.
        type(wizard, R.id.code_input, if (sent == "000000") "111111" else "000000")
        waitUntil("the wrong code's error") { shows(wizard, wizard.getString(R.string.new_crypto_wrong_code)) }
        val resend = wizard.findViewById<View>(R.id.resend_button)
        // Resend stays disabled while the cool-down runs.
        assertFalse(resend.isEnabled)
        // Sleeps past the one-second cool-down in wall-clock time, then advances the main looper
        // two seconds, so both clocks have passed it before resend is clicked.
        Thread.sleep(1100)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        click(wizard.window.decorView, wizard.getString(R.string.new_crypto_resend_code))
        waitUntil("a new code") { cloud.inApp(ann).code != sent }
        // A new code must be issued and the code field cleared for it.
        waitUntil("the code screen again") { wizard.findViewById<EditText>(R.id.code_input)?.text?.isEmpty() == true }

        // Entering the current code moves the wizard on to the password step.
        type(wizard, R.id.code_input, cloud.inApp(ann).code)
        waitUntil("the password") { wizard.findViewById<View>(R.id.password_input).isShown }
        // "abc" is rated weak and keeps continue disabled.
        type(wizard, R.id.password_input, "abc")
        assertTrue(shows(wizard, wizard.getString(R.string.new_crypto_password_weak)))
        assertFalse(wizard.findViewById<View>(R.id.continue_button).isEnabled)
        type(wizard, R.id.password_input, "correct horse battery staple")
        assertTrue(shows(wizard, wizard.getString(R.string.new_crypto_password_strong)))
        click(wizard.window.decorView, wizard.getString(R.string.new_crypto_continue))

        waitUntil("the done screen") { shows(wizard, wizard.getString(R.string.new_crypto_done_title)) }
        // The server marks the account migrated and the app flags the migration done; the stored
        // public key must equal the server's copy once decoded, and a password is stored too.
        assertTrue(cloud.inApp(ann).migrated)
        assertTrue(AppSettings.getInstance().isNewCryptoMigrationCompleted)
        assertArrayEquals(CryptoParams.KeyEncoder.decode(cloud.inApp(ann).newCryptoPublicKey),
            TermiusKeyStorage(AppSettings.getInstance().keyValueStorage).publicKey)
        assertNotNull(TermiusKeyStorage(AppSettings.getInstance().keyValueStorage).password)
        click(wizard.window.decorView, wizard.getString(R.string.done))
        assertTrue(wizard.isFinishing)
    }

    @Test
    fun offlineAndFailureScreensTryAgainAndAnAccountAlreadyMovedShowsSo() {
        val ann = cloud.createAccount("ann@example.com")
        signIn(ann)
        val wizard = openWizard(ann)

        // Binds a free port and closes it at once, so requests to it are likely refused and the
        // wizard shows its offline screen.
        val closedPort = java.net.ServerSocket(0).use { it.localPort }
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, "http://127.0.0.1:$closedPort/")
        click(wizard.window.decorView, "Enable")
        waitUntil("the offline screen") { shows(wizard, wizard.getString(R.string.offline_error_title)) }

        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, cloud.baseUrl())
        // Points back at the server but stores a key it rejects, so retry reaches the general
        // failure screen rather than the offline one.
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().keyValueStorage, ApiKey(ann.username, "revoked", ann.salt, ann.hmacSalt))
        click(wizard.window.decorView, wizard.getString(R.string.retry))
        waitUntil("the failure screen") { shows(wizard, wizard.getString(R.string.oops_error_title)) }

        // Signing in again restores a valid key; with the account already migrated on the server,
        // retry must show the already-moved screen and set the local flag.
        signIn(ann)
        cloud.inApp(ann).migrated = true
        click(wizard.window.decorView, wizard.getString(R.string.retry))
        waitUntil("the already-moved screen") { shows(wizard, wizard.getString(R.string.new_crypto_already_migrated_title)) }
        assertTrue(AppSettings.getInstance().isNewCryptoMigrationCompleted)
        // No code may be issued for an account that was already migrated.
        assertEquals(null, cloud.inApp(ann).code)
    }
}
