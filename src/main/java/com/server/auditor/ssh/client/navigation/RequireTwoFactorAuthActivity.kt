/*
 * Builds the two-factor screen inside the plain screen's item container and drives it through
 * TwoFactorApi calls, run on the IO dispatcher from lifecycleScope. The disabling flag sets both
 * the first layout and whether confirming enables or disables the feature. An IOException turns
 * into null, which shows a connection message, kept apart from a rejected code. A static flag is
 * true from onCreate until onDestroy, and isShown() reads it.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.PlainScreenActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.api.auth.TwoFactorApi
import com.server.auditor.ssh.client.models.TwoFactorProvider
import com.server.auditor.ssh.client.recycler.TwoFactorProviderAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Two-factor authentication of the signed-in account, as its starters ask (action
 * "actionTwoFactorEnable", also when the team's policy requires it before sync, or
 * "actionTwoFactorDisable"). Turning it on: the user picks a provider from the list, adds the
 * secret the cloud service made to an authenticator app and confirms with a code from it. Turning
 * it off takes a code. Finishes with resultCodeTwoFactorEnabled or resultCodeTwoFactorDisabled.
 */
class RequireTwoFactorAuthActivity : PlainScreenActivity() {

    private val api = TwoFactorApi()
    /**
     * Read from the intent on each use, so it follows the intent the activity holds at that
     * moment.
     */
    private val disabling get() = intent.action == "actionTwoFactorDisable"
    private lateinit var message: TextView
    private lateinit var codeLayout: TextInputLayout
    private lateinit var confirm: View

    override fun getTitleResId(): Int = R.string.two_factor_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set at creation and cleared in onDestroy, so isShown() is true while an instance is
        // alive.
        shown = true
        // The layout is attached straight into the plain screen's screen_items container.
        layoutInflater.inflate(R.layout.two_factor_setup_layout, findViewById(R.id.screen_items), true)
        message = findViewById(R.id.two_factor_setup_message)
        codeLayout = findViewById(R.id.two_factor_code_layout)
        confirm = findViewById(R.id.confirm_button)
        confirm.setOnClickListener { onConfirm() }
        if (disabling) {
            message.setText(R.string.two_factor_enter_code_to_disable)
            showCodeField()
            // Disabling needs only a code, so the provider list is never set up.
            return
        }
        // The team-policy text is shown only when the starter asked for the forced destination.
        message.setText(if (intent.getStringExtra("startDestination") == "forceTwoFactorAuthDestination")
            R.string.two_factor_required_by_team else R.string.two_factor_choose_provider)
        val adapter = TwoFactorProviderAdapter { id -> onProviderPicked(id) }
        // The list offers a single provider, the authenticator app.
        adapter.providers.add(TwoFactorProvider(TwoFactorProvider.AUTHENTICATOR_APP, R.drawable.ic_two_factor_app,
            R.string.two_factor_provider_totp, R.string.two_factor_provider_totp_description))
        findViewById<RecyclerView>(R.id.two_factor_providers).apply {
            layoutManager = LinearLayoutManager(this@RequireTwoFactorAuthActivity)
            this.adapter = adapter
        }
    }

    private fun onProviderPicked(id: Long) {
        lifecycleScope.launch {
            val secret = withContext(Dispatchers.IO) {
                try {
                    // A missing body or a missing secret both count as no secret, just like a
                    // failed connection.
                    api.createTotpSecret().body()?.secret
                } catch (e: IOException) {
                    null
                }
            }
            // On failure the provider list stays visible, so the user can pick it again.
            if (secret == null) {
                message.setText(R.string.toast_internet_available)
                return@launch
            }
            // Once the secret is shown, the list is hidden and the code field takes its place.
            findViewById<View>(R.id.two_factor_providers).visibility = View.GONE
            message.text = getString(R.string.two_factor_secret, secret)
            showCodeField()
        }
    }

    private fun showCodeField() {
        codeLayout.visibility = View.VISIBLE
        confirm.visibility = View.VISIBLE
    }

    private fun onConfirm() {
        val code = findViewById<EditText>(R.id.two_factor_code).text.toString().trim()
        // An empty code is rejected locally without a network call. For example, a code of spaces
        // only trims to nothing and gets the required-field error.
        if (code.isEmpty()) {
            codeLayout.error = getString(R.string.required_field)
            return
        }
        codeLayout.error = null
        lifecycleScope.launch {
            val accepted = withContext(Dispatchers.IO) {
                // Gives true when the service accepts the code, false when it refuses it, and null
                // when the request could not be made.
                try {
                    (if (disabling) api.disable(code) else api.enable(code)).isSuccessful
                } catch (e: IOException) {
                    null
                }
            }
            when (accepted) {
                true -> {
                    // Each direction has its own result code, so the starter can tell which change
                    // was made.
                    setResult(if (disabling) resultCodeTwoFactorDisabled else resultCodeTwoFactorEnabled)
                    finish()
                }
                false -> codeLayout.error = getString(R.string.otp_invalid_error)
                null -> codeLayout.error = getString(R.string.toast_internet_available)
            }
        }
    }

    override fun onDestroy() {
        shown = false
        super.onDestroy()
    }

    companion object {
        /**
         * Both codes are above RESULT_FIRST_USER, so they never clash with RESULT_OK or
         * RESULT_CANCELED.
         */
        const val resultCodeTwoFactorEnabled = android.app.Activity.RESULT_FIRST_USER + 1
        const val resultCodeTwoFactorDisabled = android.app.Activity.RESULT_FIRST_USER + 2

        /**
         * Volatile so that a read from another thread sees the latest value written by the main
         * thread.
         */
        @Volatile
        private var shown = false

        fun isShown(): Boolean = shown
    }
}
