package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.crystalnix.termius.libtermius.crypto.Crypto
import com.crystalnix.termius.libtermius.crypto.KeyPair
import com.crystalnix.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity
import com.google.android.material.navigation.NavigationView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusKeyStorage
import com.server.auditor.ssh.client.applock.ApiKeyStorage
import com.server.auditor.ssh.client.crypto.CryptoParams
import com.server.auditor.ssh.client.navigation.auth.SignInScreens
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudServer

/**
 * What the in-app message tests share beside the sign-in tests' services and screen helpers: a
 * signed-in account, device and team member keys, the main screen and its notifications list.
 */
abstract class InAppMessageScreens : SignInScreens() {

    @Before
    fun onboarded() {
        AppSettings.getInstance().preferences.edit().putBoolean("onboarding", true).commit()
        // no keyboard-interactive prompt left open by another test (the router waits while one is)
        KeyboardInteractiveRequestActivity.sIsOpened = false
    }

    protected fun signIn(account: CloudServer.Account) {
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().keyValueStorage,
            ApiKey(account.username, account.apiKey, account.salt, account.hmacSalt))
    }

    /** The profile fetch, as the app does it after sign-in. */
    protected fun fetchProfile() {
        val done = booleanArrayOf(false)
        AppDependencies.getInstance().syncServiceHelper.addListener { _, data -> done[0] = data?.getString("bundle_action") == "action_get_user_profile" }
        AppDependencies.getInstance().syncServiceHelper.getUserProfile()
        waitUntil("the profile") { done[0] }
    }

    /** This device's key pair and the account's secret sealed for it, as the move to the new encryption leaves them. */
    protected fun deviceKeys(): ByteArray {
        val keyPair = KeyPair.generate()
        val secret = "the team's secret".toByteArray()
        TermiusKeyStorage(AppSettings.getInstance().keyValueStorage).apply {
            saveKeyPair(keyPair.publicKey, keyPair.privateKey)
            savePassword(Crypto.Systems.ForOwner(keyPair, secret).exchangeSecret(keyPair.publicKey))
        }
        return secret
    }

    /** A team member of the owner with a public key: the member's key pair. */
    protected fun teamMember(owner: CloudServer.Account, email: String): Pair<CloudServer.Account, KeyPair> {
        val keyPair = KeyPair.generate()
        cloud.addTeamMember(owner, email, CryptoParams.KeyEncoder.encode(keyPair.publicKey))
        return cloud.createAccount(email) to keyPair
    }

    /** What reached the member: the secret opened with the member's key pair, or null. */
    protected fun secretReceived(member: Pair<CloudServer.Account, KeyPair>): ByteArray? {
        val sealed = cloud.inApp(member.first).receivedKey?.get("shared_secret")?.asString ?: return null
        return Crypto.Systems.FromKeyPair(member.second).decrypt(CryptoParams.KeyEncoder.decode(sealed))
    }

    protected fun startMainScreen(): SshNavigationDrawerActivity =
        Robolectric.buildActivity(SshNavigationDrawerActivity::class.java).setup().get().also { idle() }

    protected fun openNotifications(activity: SshNavigationDrawerActivity): RecyclerView {
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(Gravity.START, false)
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.notifications_nav_item))
        drawer.closeDrawer(Gravity.START, false)
        idle()
        return activity.findViewById(R.id.notifications_list)
    }

    /** The texts of each row shown. */
    protected fun rows(list: RecyclerView): List<List<String>> {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), 0)
        list.layout(0, 0, 1000, list.measuredHeight)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    protected fun <T : Activity> started(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: fail("nothing started") as Nothing
        if (intent.component?.className != type.name) fail("started ${intent.component}")
        return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
    }

    protected fun texts(view: View): List<String> {
        val texts = mutableListOf<String>()
        find(view) { if (it is TextView && it.isShown) texts += it.text.toString(); false }
        return texts
    }

    protected fun click(root: View, text: String) {
        (find(root) { it is TextView && it.isShown && it.text.toString() == text } ?: fail("no \"$text\" in ${texts(root)}") as Nothing)
            .performClick()
        idle()
    }
}
