/*
 * Fragment screen where a user enters an email and password to create a team trial account reached
 * through a sharing flow; the presenter, built from the navigation arguments, decides what the
 * screen shows. Text edits and button clicks go to the presenter, and the presenter calls back the
 * view methods to update the strength bar, warnings, suggestions, the breach-check hints and the
 * continue button. A reCAPTCHA check runs through SafetyNet, and its token or failure goes back to
 * the presenter, which then asks for navigation to the loading screen with all collected data.
 * Almost every view update is wrapped in a lifecycle coroutine, so it waits until the fragment is
 * started before touching the synthetic view references.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.android.material.snackbar.Snackbar
import com.nulabinc.zxcvbn.Strength
import com.crystalnix.terminal.utils.logging.ExceptionLogger
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialView
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialAccountPresenter
import com.server.auditor.ssh.client.utils.SnackbarHelper
import kotlinx.android.synthetic.main.create_team_trial_account.*
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import java.util.Arrays

/**
 * Implements TeamTrialView, so every override here is a callback the presenter uses to drive the
 * screen rather than logic of its own.
 */
class CreateTeamTrialAccount : MvpAppCompatFragment(R.layout.create_team_trial_account), TeamTrialView {


    /**
     * Navigation arguments are read lazily; the first read happens inside the presenter factory
     * below.
     */
    private val args: CreateTeamTrialAccountArgs by navArgs()
    /**
     * Assigned in onCreate and removed in onDestroy, so onDestroy relies on onCreate having run
     * first.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * Moxy calls this factory when it needs a presenter for this view, forwarding the five
     * navigation arguments to the constructor in this order.
     */
    private val presenter by moxyPresenter {
        CreateTeamTrialAccountPresenter(
            args.sharingKey,
            args.sharingGroupId,
            args.groupNameKey,
            args.teamNameKey,
            args.trialFlag
        )
    }


    /**
     * Listeners are attached inside launchWhenStarted so the synthetic views exist before they are
     * used; each listener only forwards input to the presenter.
     */
    override fun initView() {
        lifecycleScope.launchWhenStarted {
            editTextLogin.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                    // Sends the whole current text on every edit, and a null editable becomes an
                    // empty string, so the presenter always holds the latest email.
                    override fun afterTextChanged(s: Editable?) {
                        presenter.setEmail(s?.toString() ?: "")
                    }
                }
            )
            editTextPassword.addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        // A null editable sends nothing at all, so the presenter keeps the
                        // previous password in that case, unlike the email path.
                        if (s != null) {
                            // copy the password out of the editable and pass it on as bytes,
                            // wiping every intermediate buffer right after use
                            val passwordInTextBox = CharArray(s.length)
                            s.getChars(0, s.length, passwordInTextBox, 0)
                            val hexPlainPassword = HexCodec.encode(passwordInTextBox)
                            Arrays.fill(passwordInTextBox, 0.toChar())
                            val hexPasswordPlainBytes = HexCodec.decode(hexPlainPassword)
                            Arrays.fill(hexPlainPassword, 0.toByte())
                            val recoveredChars = HexCodec.encode(hexPasswordPlainBytes)
                            Arrays.fill(hexPasswordPlainBytes, 0.toChar())
                            presenter.onAccountPasswordEntered(recoveredChars)
                        }
                    }
                }
            )
            // Whether the account request actually proceeds, for example through a reCAPTCHA step,
            // is up to the presenter.
            continue_button.setOnClickListener {
                presenter.onCreateAccountButtonClicked()
            }
            // The on-screen back button and the system back press below both go to resetPassword
            // instead of popping the back stack directly.
            back_button.setOnClickListener {
                presenter.resetPassword()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps the window out of screenshots and the recent-apps preview while this
        // screen is shown, but only when the app's secure-screen setting is on.
        if (AppSettings.getInstance().isSecureScreenEnabled) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        // Tying the callback to this fragment's lifecycle means it stops intercepting back presses
        // once the fragment is destroyed, and while active it replaces the default back
        // navigation.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.resetPassword()
        }
        onBackPressedCallback.isEnabled = true
    }

    override fun onDestroy() {
        // Clears the secure flag even when onCreate never set it; clearing a flag that is not set
        // has no effect.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    /**
     * Lets the presenter put an email back into the field; this re-triggers the email TextWatcher,
     * which passes the same value back to the presenter.
     */
    override fun setEmail(email: String) {
        lifecycleScope.launchWhenStarted {
            editTextLogin.setText(email)
        }
    }

    /**
     * Uses launchWhenCreated and a null-checked view, so the snackbar is skipped if the fragment
     * has no view when the coroutine runs.
     */
    fun showErrorSnackBar(message: String) {
        lifecycleScope.launchWhenCreated {
            view?.let {
                SnackbarHelper.make(it.context, it, message, Snackbar.LENGTH_LONG).show()
            }
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenStarted {
            findNavController().navigateUp()
        }
    }

    override fun updateContinueButtonVisibility(enabled: Boolean) {
        lifecycleScope.launchWhenStarted {
            continue_button.isEnabled = enabled
        }
    }
    /**
     * The presenter supplies every field, and they are packed into one CreateTeamTrialSharingData
     * passed as the navigation argument to the loading screen; reCaptchaToken is passed by name.
     */
    override fun navigateToLoadingScreen(
        sharingType: String,
        sharingGroupId: Long,
        sharingGroupName: String,
        teamName: String,
        accountPass: String,
        accountEmail: String,
        trialFlag: Boolean,
        reCaptchaToken: String,
    ) {
        lifecycleScope.launchWhenStarted {
            val action =
                CreateTeamTrialAccountDirections.actionCreateTeamTrialAccountToCreateTeamTrialLoading(
                    CreateTeamTrialSharingData(
                        sharingType, sharingGroupId, sharingGroupName, teamName, accountPass, accountEmail, trialFlag,
                        reCaptchaToken = reCaptchaToken
                    )
                )
            findNavController().navigate(action)
        }
    }

    /**
     * Starts a SafetyNet reCAPTCHA check with the site key from resources; the result arrives
     * asynchronously on the returned Task through the two listeners.
     */
    override fun showReCaptcha() {
        lifecycleScope.launchWhenCreated {
            SafetyNet.getClient(requireActivity()).verifyWithRecaptcha(this@CreateTeamTrialAccount.getString(R.string.recaptcha_key))
                .apply {
                    addOnSuccessListener { response -> onRecaptchaResponse(response) }
                    addOnFailureListener { error -> onRecaptchaError(error) }
                }
        }
    }

    /**
     * When the exception has no message, the localized generic reCAPTCHA error is logged instead,
     * and the presenter is always told about the failure.
     */
    private fun onRecaptchaError(e: Exception) {
        val errorMessage = e.message ?: getString(R.string.recaptcha_error)
        ExceptionLogger.log(errorMessage)
        presenter.onReCaptchaFailure()
    }

    /**
     * An empty token is treated like a failed check: it is logged and reported through the same
     * onReCaptchaFailure path, so only a non-empty token reaches submitWithReCaptcha.
     */
    private fun onRecaptchaResponse(response: SafetyNetApi.RecaptchaTokenResponse) {
        val recaptchaResponseToken = response.tokenResult
        if (recaptchaResponseToken.isNotEmpty()) {
            presenter.submitWithReCaptcha(recaptchaResponseToken)
        } else {
            val errorMessage = getString(R.string.recaptcha_empty_token_error)
            ExceptionLogger.log(errorMessage)
            presenter.onReCaptchaFailure()
        }
    }

    /**
     * Shows the password strength score computed elsewhere by zxcvbn on the strength bar.
     */
    override fun setStrengthForPasswordBar(score: Strength) {
        lifecycleScope.launchWhenStarted {
            tt_password_strength_bar.setStrength(score)
        }
    }

    override fun clearPasswordField() {
        lifecycleScope.launchWhenStarted {
            editTextPassword.setText("")
        }
    }

    /**
     * An empty warning string means "no warning" and hides the label instead of showing blank
     * text.
     */
    override fun updatePasswordWarning(warning: String) {
        lifecycleScope.launchWhenStarted {
            if (warning.isNotEmpty()) {
                tt_password_strength_warning.apply {
                    setText(warning)
                    visibility = View.VISIBLE
                }
            } else {
                tt_password_strength_warning.visibility = View.GONE
            }
        }
    }

    /**
     * Shows at most two suggestions: for ["a"] the first label shows "a" and the second is hidden;
     * for ["a","b","c"] only "a" and "b" are shown; an empty list hides both.
     */
    override fun updatePasswordSuggestions(suggestions: MutableList<String>) {
        lifecycleScope.launchWhenStarted {
            if (suggestions.isNotEmpty()) {
                tt_password_strength_suggestion1.apply {
                    setText(suggestions[0])
                    visibility = View.VISIBLE
                }
                if (suggestions.size > 1) {
                    tt_password_strength_suggestion2.apply {
                        setText(suggestions[1])
                        visibility = View.VISIBLE
                    }
                } else {
                    tt_password_strength_suggestion2.visibility = View.GONE
                }
            } else {
                tt_password_strength_suggestion1.visibility = View.GONE
                tt_password_strength_suggestion2.visibility = View.GONE
            }
        }
    }

    /**
     * Unlike updatePasswordWarning, an empty string here still shows the label, and the text is
     * replaced only when it differs from what is displayed.
     */
    override fun showPasswordWarning(warning: String) {
        lifecycleScope.launchWhenStarted {
            tt_password_strength_warning.apply {
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
                if (tt_password_strength_warning.text.toString() != warning) {
                    tt_password_strength_warning.setText(warning)
                }
            }
        }
    }

    override fun hidePasswordWarning() {
        lifecycleScope.launchWhenStarted {
            tt_password_strength_warning.visibility = View.GONE
        }
    }

    /**
     * Always sets the text, even when it is unchanged, and makes the label visible if it is not.
     */
    override fun showFirstSuggestion(suggestion: String) {
        lifecycleScope.launchWhenStarted {
            tt_password_strength_suggestion1.apply {
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
                setText(suggestion)
            }
        }
    }

    override fun hideFirstSuggestion() {
        lifecycleScope.launchWhenStarted {
            tt_password_strength_suggestion1.visibility = View.GONE
        }
    }

    override fun showSecondSuggestion(suggestion: String) {
        lifecycleScope.launchWhenStarted {
            tt_password_strength_suggestion2.apply {
                if (visibility != View.VISIBLE) {
                    visibility = View.VISIBLE
                }
                setText(suggestion)
            }
        }
    }

    override fun hideSecondSuggestion() {
        lifecycleScope.launchWhenStarted {
            tt_password_strength_suggestion2.visibility = View.GONE
        }
    }

    /**
     * Tapping the info label asks the presenter to start reCAPTCHA, not to open the info link.
     */
    override fun showHowDoWeKnow() {
        lifecycleScope.launchWhenStarted {
            tt_hibp_info.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    presenter.showReCaptcha()
                }
            }
        }
    }

    override fun hideHowDoWeKnow() {
        lifecycleScope.launchWhenStarted {
            tt_hibp_info.visibility = View.GONE
        }
    }

    override fun showHibpCheckingProgress() {
        lifecycleScope.launchWhenStarted {
            tt_hibp_checking_progress.visibility = View.VISIBLE
        }
    }

    override fun hideHibpCheckingProgress() {
        lifecycleScope.launchWhenStarted {
            tt_hibp_checking_progress.visibility = View.GONE
        }
    }

    /**
     * If no app can handle the browser intent, the URL is shown in a dialog instead, so the user
     * can still see it.
     */
    override fun openHibpInfoLink() {
        lifecycleScope.launchWhenStarted {
            val hibpUrl = getString(R.string.how_we_check_passwords)
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(hibpUrl))
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
            } else {
                AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.message_could_not_open_browser)
                    .setMessage(hibpUrl)
                    .setPositiveButton(android.R.string.ok, null)
                    .show()
            }
        }
    }

    /**
     * The click listener is set every time this is shown; setting it again replaces the previous
     * one.
     */
    override fun showHibpCheckingSuggestion() {
        lifecycleScope.launchWhenStarted {
            tt_check_password_hibp_events.apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    presenter.onHibpCheckClick()
                }
            }
        }
    }

    override fun hideHibpButton() {
        lifecycleScope.launchWhenStarted {
            tt_check_password_hibp_events.visibility = View.GONE
        }
    }

    /**
     * Both this method and showErrorSnackBar start launchWhenCreated coroutines, so the snackbar
     * appears once the fragment is at least created and still has a view.
     */
    override fun showReCaptchaError() {
        lifecycleScope.launchWhenCreated {
            showErrorSnackBar(getString(R.string.login_registration_unexpected_error))
        }
    }

    companion object
}
