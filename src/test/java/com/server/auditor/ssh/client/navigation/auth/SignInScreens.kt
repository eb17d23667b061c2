/*
 * Shared base for the sign-in tests. Before each test it starts the local cloud and
 * breached-password servers and points RetrofitHelper at them through system properties; after
 * each test it stops both. The view helpers walk the window's view tree depth-first through find.
 * waitUntil drains the main looper and polls a condition for up to 30 seconds, adding debug() to
 * its failure message. totp computes the current time-based code for a Base32 secret.
 */
package com.server.auditor.ssh.client.navigation.auth

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.eatthepath.otp.TimeBasedOneTimePasswordGenerator
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import org.junit.After
import org.apache.commons.codec.binary.Base32
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.Shadows.shadowOf
import standin.cloud.CloudServer
import standin.keystore.AndroidKeyStoreProvider
import standin.pwned.PwnedPasswordsServer
import java.time.Instant
import javax.crypto.spec.SecretKeySpec

/**
 * What the sign-in tests share: the cloud and breached-passwords replacements the app is pointed
 * at, and reading and working the screens.
 */
abstract class SignInScreens {

    /**
     * Both are assigned in startServices before each test and stopped in stopServices after it.
     */
    protected lateinit var cloud: CloudServer
    protected lateinit var pwned: PwnedPasswordsServer

    @Before
    fun startServices() {
        AndroidKeyStoreProvider.install()
        cloud = CloudServer().start()
        pwned = PwnedPasswordsServer().start()
        // The properties are set after both servers start, because their base URLs are known only
        // then.
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, cloud.baseUrl())
        System.setProperty(RetrofitHelper.PWNED_PASSWORDS_URL_PROPERTY, pwned.baseUrl())
    }

    @After
    fun stopServices() {
        cloud.stop()
        pwned.stop()
    }

    /** Added to a wait's failure message. */
    protected open fun debug(): String = ""

    protected fun type(activity: Activity, id: Int, text: String) {
        // Setting the text fires the field's text watchers, and idle then runs whatever they
        // posted to the main looper.
        activity.findViewById<TextView>(id).text = text
        idle()
    }

    protected fun error(activity: Activity, id: Int): String? = activity.findViewById<TextView>(id).error?.toString()

    protected fun click(activity: Activity, text: String) {
        // Matches the first TextView with exactly this text in depth-first order anywhere in the
        // window, hidden or not. The !! throws when nothing matches.
        find(activity.window.decorView) { it is TextView && it.text.toString() == text }!!.performClick()
    }

    /** The texts shown. */
    protected fun text(activity: Activity): List<String> {
        val texts = mutableListOf<String>()
        // The predicate always returns false, so find walks the whole tree and only collects shown
        // TextViews, in depth-first order.
        find(activity.window.decorView) { if (it is TextView && it.isShown) texts += it.text.toString(); false }
        return texts
    }

    /**
     * Reads the Material snackbar's text view by its id; the result is null when no snackbar is in
     * the window.
     */
    protected fun snackbarText(activity: Activity): String? =
        (find(activity.window.decorView) { it.id == com.google.android.material.R.id.snackbar_text } as TextView?)
            ?.text?.toString()

    /**
     * Pre-order depth-first search that returns the first view passing the test, checking a parent
     * before its children.
     */
    protected fun find(view: View, test: (View) -> Boolean): View? {
        if (test(view)) return view
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) find(view.getChildAt(i), test)?.let { return it }
        }
        return null
    }

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    protected fun waitUntil(what: String, check: () -> Boolean) {
        // The condition is checked after each idle, so main-looper work runs before every look. It
        // is polled every 20 ms until the 30-second deadline, and debug() is appended to the
        // failure.
        val deadline = System.currentTimeMillis() + 30_000
        while (true) {
            idle()
            if (check()) return
            if (System.currentTimeMillis() > deadline) fail("no $what " + debug())
            Thread.sleep(20)
        }
    }

    /** The code an authenticator app shows now for the TOTP secret. */
    protected fun totp(secret: String): String {
        val generator = TimeBasedOneTimePasswordGenerator()
        // The Base32 secret becomes the HMAC key for the generator's algorithm. The code is
        // zero-padded to six digits, so 42 becomes "000042".
        val key = SecretKeySpec(Base32().decode(secret), generator.algorithm)
        return String.format("%06d", generator.generateOneTimePassword(key, Instant.now()))
    }
}
