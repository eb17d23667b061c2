/*
 * Tests the account screens against a local CloudServer. Helpers such as waitUntil, type, error,
 * text and totp come from SignInScreens. The tests cover changing the password, with and without a
 * two-factor code step, and changing the e-mail. They also cover logging out of an expired plan
 * and reaching sign-up from a signed-out drawer. The field current holds the latest login or
 * change screen, which logIn, container and debug read. Robolectric records started activities
 * without launching them, so each screen is built by hand from the intent that started it. Results
 * are passed back with receiveResult.
 */
package com.server.auditor.ssh.client.fragments.userprofile

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper
import com.server.auditor.ssh.client.applock.ApiKeyStorage
import com.server.auditor.ssh.client.crypto.AesCipher
import com.server.auditor.ssh.client.crypto.CipherWrapper
import com.server.auditor.ssh.client.crypto.CryptoParams
import com.server.auditor.ssh.client.crypto.KeySyncClient
import com.server.auditor.ssh.client.crypto.SuccessResult
import com.server.auditor.ssh.client.database.models.HostDBModel
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.navigation.FragmentNavigationContainerActivity
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.navigation.TermiusPremiumFeaturesListActivity
import com.server.auditor.ssh.client.navigation.auth.SignInScreens
import com.server.auditor.ssh.client.settings.UnsyncedLogoutActivity
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.synchronization.retrofit.EncryptedPersonalKeySet
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudServer
import java.security.KeyPairGenerator

@RunWith(RobolectricTestRunner::class)
class AccountChangesTest : SignInScreens() {

    @Test
    fun changePasswordRefusesAWrongCurrentOneAndThenOnlyTheNewOneSignsInWithTheVaultReadable() {
        val account = cloud.createAccount("ada@example.com", OLD)
        logIn("ada@example.com", OLD)
        // A finishing LoginActivity means the sign-in succeeded.
        assertTrue(current!!.isFinishing)
        // the account keeps a key set, so its vault goes up encrypted with the key its password gives
        val pair = KeyPairGenerator.getInstance("RSA").generateKeyPair()
        // The public key is sent encoded as it is, while the private key is first encrypted with
        // AesCipher(CryptoParams()). The key set is checked after the password change by
        // decrypting it the same way.
        keys().postMyEncryptedKeySet(EncryptedPersonalKeySet(CryptoParams.KeyEncoder.encode(pair.public.encoded),
            CryptoParams.KeyEncoder.encode(AesCipher(CryptoParams()).encrypt(pair.private.encoded))))
        AppDependencies.getInstance().hostsApiAdapter.postItem(HostDBModel("web", "10.0.0.1", null, null, null))
        AppDependencies.getInstance().syncServiceHelper.startProfileAndBulkSync()
        // Sync uploads in the background, so the test waits until the cloud holds a host, then
        // keeps its encrypted content to compare once the password has changed.
        waitUntil("the host synced up") { cloud.objects(account, "host_set").isNotEmpty() }
        val sent = cloud.objects(account, "host_set")[0].get("content").asString

        val profile = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        idle()
        profile.findViewById<View>(R.id.buttonChangePassword).performClick()
        val (intent, change) = container(profile)
        val button = change.findViewById<View>(R.id.change_button)
        type(change, R.id.current_password_field, "not my passphrase")
        type(change, R.id.new_password_field, "abc")
        // With a wrong current password and the weak "abc", the new-password field shows the
        // too-weak error.
        waitUntil("too weak") { error(change, R.id.new_password_field) == change.getString(R.string.new_password_too_weak) }
        type(change, R.id.new_password_field, NEW)
        // The change button enables only once NEW is typed, and the wrong current password is then
        // refused by the server.
        waitUntil("a strong new password") { button.isEnabled }
        button.performClick()
        waitUntil("refused") { error(change, R.id.current_password_field) == change.getString(R.string.incorrect_password) }

        type(change, R.id.current_password_field, OLD)
        button.performClick()
        waitUntil("changed") { change.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        // The change screen's result is delivered to the profile by hand, since Robolectric does
        // not route it; that delivery is what brings up the snackbar.
        shadowOf(profile).receiveResult(intent, Activity.RESULT_OK, null)
        waitUntil("the snackbar") { snackbarText(profile) == profile.getString(R.string.password_changed_successfully) }
        // The host content in the cloud must come to differ from the copy taken before the change,
        // which shows the vault was uploaded again.
        waitUntil("the vault sent again") { cloud.objects(account, "host_set")[0].get("content").asString != sent }

        LogoutHelper.logout(profile)
        AppDependencies.getInstance().hostsDbAdapter.remove(null)
        logIn("ada@example.com", OLD)
        // The old password is now refused with the invalid-credentials error on the login field.
        waitUntil("old password refused") { error(current!!, R.id.editTextLogin) == profile.getString(R.string.login_registration_invalid_credentials) }
        logIn("ada@example.com", NEW)
        waitUntil("the host synced down readable") {
            AppDependencies.getInstance().hostsDbAdapter.itemListWhichNotDeleted.any { it.address == "10.0.0.1" }
        }
        val keySet = (keys().requestMyEncryptedKeySet() as SuccessResult).body!!
        // The key set fetched after the change still decrypts to the same private key bytes.
        assertArrayEquals(pair.private.encoded, AesCipher(CryptoParams()).decrypt(CryptoParams.decode(keySet.encryptedPrivateKey)))
        // The host content in the cloud decrypts with CipherWrapper and still holds the host's
        // address.
        assertTrue(CipherWrapper(AesCipher(CryptoParams()), true)
            .decrypt(cloud.objects(account, "host_set")[0].get("content").asString).contains("10.0.0.1"))
    }

    @Test
    fun aTwoFactorAccountChangesItsPasswordThroughTheCodeStep() {
        val account = cloud.createAccount("bo@example.com", OLD)
        val secret = cloud.enableTwoFactor(account)
        // store signs the app in directly, so this test opens the change screen from a bare intent
        // and never uses the profile screen.
        store(account)
        val (_, change) = container(Intent().setAction("changePasswordFeature"))
        type(change, R.id.current_password_field, OLD)
        type(change, R.id.new_password_field, NEW)
        waitUntil("a strong new password") { change.findViewById<View>(R.id.change_button).isEnabled }
        change.findViewById<View>(R.id.change_button).performClick()
        waitUntil("the code step") { text(change).contains(change.getString(R.string.please_enter_your_otp_code)) }

        val code = change.findViewById<TextInputLayout>(R.id.totp_2fa_code_input_layout)
        // Adding 500000 modulo 1000000 always gives a different six-digit code. For example,
        // 123456 becomes 623456 and 700000 becomes 200000, so the confirm step is sure to see a
        // wrong code.
        type(change, R.id.totp_2fa_code_input_field, String.format("%06d", (totp(secret).toInt() + 500_000) % 1_000_000))
        change.findViewById<View>(R.id.confirm_button).performClick()
        waitUntil("wrong code") { code.error == change.getString(R.string.otp_invalid_error) }
        type(change, R.id.totp_2fa_code_input_field, totp(secret))
        change.findViewById<View>(R.id.confirm_button).performClick()
        waitUntil("changed") { change.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
    }

    @Test
    fun changeEmailRefusesAMalformedOrTakenOneAndTheNewOneSignsIn() {
        val account = cloud.createAccount("cy@example.com", OLD)
        cloud.createAccount("taken@example.com")
        store(account)
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        idle()
        profile.findViewById<View>(R.id.buttonChangeUsername).performClick()
        val (intent, change) = container(profile)
        type(change, R.id.new_email_field, "cy@")
        type(change, R.id.current_password_field, OLD)
        change.findViewById<View>(R.id.change_button).performClick()
        // The malformed "cy@" is refused with no wait, so the format check takes effect before any
        // request is answered.
        assertEquals(change.getString(R.string.error_incorrect_format), error(change, R.id.new_email_field))
        type(change, R.id.new_email_field, "taken@example.com")
        change.findViewById<View>(R.id.change_button).performClick()
        // A taken address is refused with the server's own message text, which only arrives after
        // a round trip, hence the wait.
        waitUntil("taken") { error(change, R.id.new_email_field) == "An account with this e-mail already exists." }

        type(change, R.id.new_email_field, "cy.new@example.com")
        change.findViewById<View>(R.id.change_button).performClick()
        waitUntil("changed") { change.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(change).resultCode)
        shadowOf(profile).receiveResult(intent, Activity.RESULT_OK, null)
        waitUntil("the snackbar") { snackbarText(profile) == profile.getString(R.string.email_changed_successfully) }

        LogoutHelper.logout(profile)
        logIn("cy.new@example.com", OLD)
        waitUntil("logged in") { current!!.isFinishing }
        assertEquals(LoginActivity.resultLogined, shadowOf(current).resultCode)
        // Signing in with the new e-mail and the unchanged password returns the same account's API
        // key.
        assertEquals(account.apiKey, AppSettings.getInstance().apiKey.key)
    }

    @Test
    fun anExpiredPlanWarnsOfUnsyncedDataAndOnlyItsConfirmLogsOut() {
        val account = cloud.createAccount("dee@example.com")
        account.expiredScreenType = "TRIAL_EXPIRED"
        // The app's device token is listed on the account, so the final check that the list is
        // empty shows that logging out removed this device.
        account.devices.add(AppDependencies.getInstance().deviceToken)
        store(account)
        val profile = Robolectric.buildActivity(UserProfileActivity::class.java).setup().get()
        // The plan's expiry is learned from the cloud after the profile opens, and the logout
        // button's warning path depends on it.
        waitUntil("the plan's end known") { AppSettings.getInstance().isSubscriptionExpired }
        profile.findViewById<View>(R.id.buttonLogout).performClick()
        idle()
        val intent = started(profile, UnsyncedLogoutActivity::class.java)
        assertEquals(UnsyncedLogoutActivity.MODE_LOGOUT, intent.getIntExtra(UnsyncedLogoutActivity.EXTRA_MODE, 0))

        val kept = Robolectric.buildActivity(UnsyncedLogoutActivity::class.java, intent).setup().get()
        assertTrue(text(kept).contains(kept.getString(R.string.unsynced_logout_warning)))
        // Cancel finishes the warning screen and keeps the API key, so the user stays signed in.
        click(kept, kept.getString(R.string.cancel))
        assertTrue(kept.isFinishing)
        assertNotNull(AppSettings.getInstance().apiKey)

        // A second instance is built from the same intent to test the confirm path on its own.
        val warning = Robolectric.buildActivity(UnsyncedLogoutActivity::class.java, intent).setup().get()
        click(warning, warning.getString(R.string.unsynced_logout_confirm))
        waitUntil("logged out") { warning.isFinishing && AppSettings.getInstance().apiKey == null }
        assertEquals(Activity.RESULT_OK, shadowOf(warning).resultCode)
        // Confirming finishes the warning with RESULT_OK and also finishes the profile behind it.
        assertTrue(profile.isFinishing)
        assertTrue(account.devices.isEmpty())
    }

    @Test
    fun signedOutCreateAccountLeadsThroughThePremiumFeaturesToSignUp() {
        // The onboarding preference is stored as true before the drawer activity is built.
        AppSettings.getInstance().preferences.edit().putBoolean("onboarding", true).commit()
        val drawer = Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get()
        idle()
        drawer.onNavigationItemSelected(drawer.findViewById<NavigationView>(R.id.nav_view_bottom).menu.findItem(R.id.create_account_item))
        val premiumIntent = started(drawer, TermiusPremiumFeaturesListActivity::class.java)
        val premium = Robolectric.buildActivity(TermiusPremiumFeaturesListActivity::class.java, premiumIntent).setup().get()
        assertTrue(text(premium).contains(premium.getString(R.string.premium_features_list)))

        click(premium, premium.getString(R.string.create_account))
        val signUpIntent = started(premium, LoginActivity::class.java)
        assertEquals("registrationFlowAction", signUpIntent.action)
        val signUp = Robolectric.buildActivity(LoginActivity::class.java, signUpIntent).setup().get()
        waitUntil("the sign-up screen") { text(signUp).contains(signUp.getString(R.string.registration_screen)) }
        // The sign-up result is passed back to the premium screen, which finishes with the same
        // result code.
        shadowOf(premium).receiveResult(signUpIntent, LoginActivity.resultTrialLogined, null)
        assertTrue(premium.isFinishing)
        assertEquals(LoginActivity.resultTrialLogined, shadowOf(premium).resultCode)
    }

    /**
     * Set by logIn and container to the screen they build; logIn's error checks and debug read it.
     */
    private var current: Activity? = null

    /**
     * Gives SignInScreens' debug hook the text shown on current, or an empty string when no screen
     * has been built yet.
     */
    override fun debug(): String = current?.let { text(it).toString() } ?: ""

    /**
     * Waits until the login either finishes, meaning success, or shows an error on the login
     * field, meaning refusal; each caller checks which outcome it expects.
     */
    private fun logIn(email: String, password: String) {
        val intent = Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java).setAction("loginFlowAction")
        val login = Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
        current = login
        idle()
        type(login, R.id.editTextLogin, email)
        type(login, R.id.editTextPassword, password)
        login.findViewById<View>(R.id.login_button).performClick()
        waitUntil("an answer") { login.isFinishing || error(login, R.id.editTextLogin) != null }
    }

    private fun store(account: CloudServer.Account) = ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().keyValueStorage,
        ApiKey(account.username, account.apiKey, account.salt, account.hmacSalt))

    /**
     * The API key is read when keys() is called, so after a new sign-in the client uses the new
     * key.
     */
    private fun keys() = KeySyncClient().apply { apiKey = AppSettings.getInstance().apiKey }

    /**
     * Takes recorded intents off the queue until one targets the given class. Earlier intents for
     * other classes are consumed on the way, and an AssertionError is thrown once the queue is
     * empty.
     */
    private fun started(activity: Activity, type: Class<*>): Intent {
        while (true) {
            val intent = shadowOf(activity).nextStartedActivity ?: throw AssertionError("no ${type.simpleName} started")
            if (intent.component?.className == type.name) return intent
        }
    }

    /** The change screen the profile started. */
    private fun container(profile: Activity): Pair<Intent, Activity> {
        // Idling first makes sure the click that opens the change screen has recorded its intent.
        idle()
        return container(started(profile, FragmentNavigationContainerActivity::class.java))
    }

    private fun container(intent: Intent): Pair<Intent, Activity> {
        // setClass gives the intent an explicit target, which the bare intent in the two-factor
        // test lacks. The intent is returned with the activity so a result can later be sent back
        // to the profile with it.
        intent.setClass(RuntimeEnvironment.getApplication(), FragmentNavigationContainerActivity::class.java)
        val activity = Robolectric.buildActivity(FragmentNavigationContainerActivity::class.java, intent).setup().get()
        current = activity
        idle()
        return intent to activity
    }

    private companion object {
        /**
         * NEW is long and made of several words and passes the strength check that "abc" fails;
         * OLD is the password each account is created with.
         */
        const val OLD = "an old passphrase of mine"
        const val NEW = "violet tractor under seven moons"
    }
}
