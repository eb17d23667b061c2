/*
 * Drives all of the lock screen's fragments from one shared state. onCreate reads the intent's
 * action once, loads both PIN lengths, picks the PIN in use and whether a pattern is drawn, then
 * sends the navigator to the PIN, pattern or lockout fragment. Each fragment hands its view back
 * through an updateFragmentView overload, and its key presses or drawn patterns come back through
 * onPinButtonClick, onPatternDetected and onPatternConfirmButtonClick. A right entry resets the
 * lockout multiplier in the lock storage before leaving the screen; five wrong entries in a row
 * start a timed lockout whose start and multiplier live in that same storage.
 */
package com.server.auditor.ssh.client.pincode

import android.content.Intent
import android.os.SystemClock
import android.text.format.DateUtils
import android.view.KeyEvent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity
import com.server.auditor.ssh.client.navigation.EnterMasterPasswordArgs
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The lock screen's controller, shared by its fragments through the activity. In set mode it
 * takes a PIN twice (or a pattern, then the same again) and stores its hash with the lock turned
 * on; otherwise it checks the PIN or pattern that is set, to unlock the app or to confirm before a
 * secret is shown. After MAX_WRONG_TRIES wrong tries the screen is locked out for a minute per
 * lockout in a row (kept in the lock storage), then the lock screen returns.
 */
class PinScreenViewModel : ViewModel(), LockContract {

    private val context = TermiusApplication.getTermiusAppContext()
    private val storage = AppSettings.getInstance().keyValueStorage
    private val lockStorage = TermiusStorage.getInstance().lockStorage
    private val checker = PinCodeChecker()
    /**
     * Index 0 is the six-digit PIN and index 1 the four-digit one; onCreate and savePin both pick
     * by these positions.
     */
    private val pins = listOf(SixDigitPinProtection(storage), FourDigitPinProtection(storage))
    private lateinit var navigator: LockContract.LockFragmentNavigator
    /**
     * The PIN length in use, chosen once in onCreate; once it is set, later onCreate calls keep
     * the existing state.
     */
    private lateinit var pin: PinProtectionBase
    private var action: String? = null
    private var patternMode = false
    private var pinView: LockContract.PinView? = null
    private var patternView: LockContract.PatternView? = null
    /**
     * Hash of a pattern drawn in set mode that passed the checks and waits for Continue; null
     * otherwise.
     */
    private var drawnPattern: String? = null
    /**
     * Hash of the first pattern accepted in set mode; once set, the next drawing must match it
     * before it can be stored.
     */
    private var firstPattern: String? = null
    /**
     * Wrong tries since the last lockout, held only in memory, so a new controller counts again
     * from zero.
     */
    private var wrongTries = 0
    /**
     * The lockout countdown; it is cancelled and replaced each time the lockout fragment hands in
     * its view, so only one runs.
     */
    private var lockoutTicker: Job? = null

    /**
     * Any action starting with ACTION_SET is set mode, ACTION_SET_PATTERN included; a null action
     * is neither set nor confirm, so it counts as unlocking.
     */
    private val isSetMode get() = action?.startsWith(ACTION_SET) == true
    private val isUnlock get() = action != ACTION_CONFIRM && !isSetMode

    override fun onCreate(lockFragmentNavigator: LockContract.LockFragmentNavigator, unlockMethod: String?) {
        // The navigator is taken again even when the state is kept, so a recreated activity still
        // receives the navigation calls.
        navigator = lockFragmentNavigator
        // A recreated activity keeps this controller and its fragments.
        if (::pin.isInitialized) return
        action = unlockMethod
        // Both lengths are loaded before the choice below, which asks the checker about the
        // six-digit one.
        pins.forEach { it.load() }
        pin = when {
            // In set mode the action's last character picks the length: "pin_screen_action_set_6"
            // gives six digits, and any other set action, ACTION_SET_PATTERN included, gives four.
            // The !! holds because set mode needs a non-null action.
            isSetMode -> if (unlockMethod!!.endsWith("6")) pins[0] else pins[1]
            // Outside set mode the six-digit PIN is used when the checker reports it set, and the
            // four-digit one otherwise.
            checker.isSet(pins[0], storage) -> pins[0]
            else -> pins[1]
        }
        // A pattern is drawn when setting one, or when unlocking the app while one is set;
        // confirming before a secret always uses the PIN pad.
        patternMode = if (isSetMode) unlockMethod == ACTION_SET_PATTERN else isUnlock && checker.isPatternSet(storage)
        // A lockout that is still running resumes on start, except when a new PIN or pattern is
        // being set.
        if (!isSetMode && lockoutLeft() > 0) navigator.showLockedOut() else showLockScreen()
    }

    private fun showLockScreen() = if (patternMode) navigator.showSetupScreen() else navigator.showUnlockScreen()

    private fun canUseMasterPassword() = AppSettings.getInstance().run { isLoggedIn && isMasterPasswordSet }

    override fun updateFragmentView(pinView: LockContract.PinView) {
        this.pinView = pinView
        // All six dots are laid out, and only the first pinLength are shown, so a four-digit PIN
        // hides dots 4 and 5.
        for (index in 0 until 6) {
            pinView.updateDotVisibility(index, index < pin.pinLength)
        }
        clearDots()
        // The master-password way out is offered only when unlocking the app, and only while the
        // account is logged in with a master password set.
        pinView.updateMasterPasswordButtonVisibility(isUnlock && canUseMasterPassword())
        showPinDescription()
        pinView.hideError()
        pinView.enablePinButtons()
    }

    private fun clearDots() {
        for (index in 0 until pin.pinLength) {
            pinView?.updateDotState(index, false)
        }
    }

    /**
     * Unlock asks for the current PIN and confirm mode for confirmation. Set mode asks for a new
     * PIN, or for its repeat once the first entry has been kept.
     */
    private fun showPinDescription() = when {
        isUnlock -> pinView?.showEnterOldPinCodeDescription()
        !isSetMode -> pinView?.showConfirmPinCodeDescription()
        pin.confirming -> pinView?.showRepeatPinCodeDescription()
        else -> pinView?.showSetNewPinCodeDescription()
    }

    /**
     * A digit 0-9, or -1 for delete; a digit past a full input or a delete on an empty one does
     * nothing.
     */
    override fun onPinButtonClick(digit: Int) {
        val view = pinView ?: return
        if (digit < 0) {
            // After deleteDigit, inputLength is the index of the dot just emptied: deleting the
            // third of three digits leaves 2, and dot 2 turns off.
            if (pin.deleteDigit()) view.updateDotState(pin.inputLength, false)
        } else if (pin.appendDigit(digit)) {
            view.hideError()
            // inputLength now includes the new digit, so its dot is one less: the first digit
            // lights dot 0.
            view.updateDotState(pin.inputLength - 1, true)
            if (pin.isPinComplete) onPinComplete(view)
        }
    }

    private fun onPinComplete(view: LockContract.PinView) {
        // In set mode the first full entry is kept and a repeat is asked for. A matching repeat
        // saves the PIN, and a different repeat starts over. Outside set mode a match unlocks, and
        // anything else counts as a wrong try.
        when {
            isSetMode && !pin.confirming -> {
                pin.commitInput()
                pin.confirming = true
            }
            // The return skips the clearing below, because saving ends with the navigator leaving
            // the screen.
            isSetMode && pin.isInputMatching -> return savePin()
            isSetMode -> {
                // Dropping confirming makes the next full entry a new first entry.
                pin.confirming = false
                view.showError(context.getString(R.string.pin_code_mismatch))
            }
            pin.isInputMatching -> return onUnlocked()
            else -> {
                view.showError(context.getString(R.string.pin_code_wrong))
                onWrongTry()
            }
        }
        // Each path that stays on the screen empties the input and the dots, then redraws the
        // prompt for the next step.
        pin.clearInput()
        clearDots()
        showPinDescription()
    }

    /**
     * The new PIN replaces any other: the other length's PIN and the pattern get their disabled
     * markers.
     */
    private fun savePin() {
        pin.savePin()
        // The other entry is found by identity and saved after resetToEmpty, so only one length
        // keeps a PIN.
        pins.filter { it !== pin }.forEach {
            it.resetToEmpty()
            it.savePin()
        }
        storage.write(PinCodeChecker.PATTERN_KEY, PinCodeChecker.PATTERN_DISABLED)
        turnLockOn()
    }

    private fun turnLockOn() {
        // The flag is stored as PinCodeUtils' digest of this key with true, so decodeFlag reads it
        // as set only under this key.
        storage.write(APP_LOCKED_KEY, PinCodeUtils.encodeFlag(true, APP_LOCKED_KEY).toByteArray())
        onUnlocked()
    }

    private fun onUnlocked() {
        // Any success resets the multiplier, so the next lockout after a failed run lasts one
        // minute again.
        lockStorage.write(LOCK_TIME_MULTIPLIER_KEY, "0".toByteArray())
        TermiusApplication.onLockScreenUnlocked()
        // Unlocking the app opens the main screen; set and confirm mode end with RESULT_OK through
        // finishActivity.
        if (isUnlock) navigator.openMainScreen() else navigator.finishActivity()
    }

    private fun onWrongTry() {
        // The pre-increment lets tries one to four return early, so the fifth wrong try starts the
        // lockout.
        if (++wrongTries < MAX_WRONG_TRIES) return
        wrongTries = 0
        // Each lockout in a row adds one minute: the second gives a multiplier of 2, or 120,000
        // ms, until a success writes 0.
        lockStorage.write(LOCK_TIME_MULTIPLIER_KEY, (readLong(LOCK_TIME_MULTIPLIER_KEY) + 1).toString().toByteArray())
        // The start is taken from elapsedRealtime, the time since boot, which is the clock
        // lockoutLeft compares against.
        lockStorage.write(LOCKED_TIME_KEY, SystemClock.elapsedRealtime().toString().toByteArray())
        navigator.showLockedOut()
    }

    /**
     * A key that was never written reads as "0".
     */
    private fun readLong(key: String) = String(lockStorage.read(key, "0".toByteArray())).toLong()

    private fun lockoutMillis() = LOCKOUT_MILLIS * readLong(LOCK_TIME_MULTIPLIER_KEY)

    /**
     * What is left of the lockout, or 0. A lockout whose start lies ahead of the clock began
     * before the device restarted, and is over.
     */
    private fun lockoutLeft(): Long {
        val left = readLong(LOCKED_TIME_KEY) + lockoutMillis() - SystemClock.elapsedRealtime()
        // Example: multiplier 2, start 1,000,000 and now 1,030,000 give 1,000,000 + 120,000 −
        // 1,030,000 = 90,000, which lies in 1..120,000. With a multiplier of 0 the range is empty
        // and the result is 0.
        return if (left in 1..lockoutMillis()) left else 0
    }

    override fun updateFragmentView(unlockMethodView: LockContract.UnlockMethodView) {
        unlockMethodView.showTitle(context.getString(R.string.lock_timed_title))
        // The whole lockout in seconds sets the countdown's range; the ticker below moves it.
        unlockMethodView.showPinLength((lockoutMillis() / 1000).toInt())
        lockoutTicker?.cancel()
        // Running in viewModelScope, the countdown stops when the controller is cleared, not when
        // the fragment's view goes.
        lockoutTicker = viewModelScope.launch {
            var left = lockoutLeft()
            while (left > 0) {
                // Rounds up, so 59,001 ms shows as 60 seconds and the display reaches 0 only when
                // the lockout is over.
                val seconds = (left + 999) / 1000
                unlockMethodView.setPinLength(seconds.toInt())
                unlockMethodView.showError(DateUtils.formatElapsedTime(seconds))
                // Sleeps until the shown second runs out: with 59,001 ms left and 60 shown, it
                // waits 1 ms and then shows 59.
                delay(left - (seconds - 1) * 1000)
                left = lockoutLeft()
            }
            // When the lockout has run out, the PIN pad or pattern screen returns.
            showLockScreen()
        }
    }

    override fun updateFragmentView(patternView: LockContract.PatternView) {
        this.patternView = patternView
        patternView.showPatternSetup()
        patternView.resetPattern()
        patternView.setPatternEnabled(isUnlock && canUseMasterPassword())
        patternView.setPatternVisible(isSetMode)
        patternView.setPatternLoading(false)
        patternView.setConfirmButtonEnabled(!isUnlock)
        patternView.showMessage(context.getString(if (isSetMode) R.string.lock_pattern_set else R.string.lock_pattern_draw))
    }

    override fun onPatternStart() {
        patternView?.resetPattern()
        patternView?.setPatternLoading(false)
        // A new touch drops any pattern that was waiting for Continue.
        drawnPattern = null
    }

    override fun onPatternCellAdded(pattern: List<LockPatternView.Cell>) {
    }

    override fun onPatternCleared() {
    }

    /**
     * The pattern is kept as the SHA-256 hex of its dots' indices (row * 3 + column) in order.
     */
    override fun onPatternDetected(pattern: List<LockPatternView.Cell>) {
        val view = patternView ?: return
        val hash = HexCodec.getSHA256(pattern.joinToString("") { (it.row * 3 + it.column).toString() })
        when {
            // Outside set mode the hash is compared with the stored bytes. A missing entry reads
            // as empty, and an empty value never equals a 64-character hash.
            !isSetMode && storage.read(PinCodeChecker.PATTERN_KEY, ByteArray(0)).contentEquals(hash.toByteArray()) -> {
                view.showPatternSuccess()
                onUnlocked()
            }
            !isSetMode -> {
                showPatternError(view, R.string.lock_pattern_wrong)
                onWrongTry()
            }
            // The set-mode checks run in order. Fewer than four dots is refused first; then a
            // second drawing must match the first. A pattern that passes both waits for Continue.
            pattern.size < MIN_PATTERN_CELLS -> showPatternError(view, R.string.lock_pattern_too_short)
            firstPattern != null && firstPattern != hash -> showPatternError(view, R.string.lock_pattern_mismatch)
            else -> {
                drawnPattern = hash
                view.setPatternLoading(true)
            }
        }
    }

    private fun showPatternError(view: LockContract.PatternView, messageId: Int) {
        view.drawPattern(LockPatternView.PatternState.Wrong)
        view.setSubtitle(context.getString(messageId))
    }

    /**
     * Continue: the first pattern drawn is asked again; the same one drawn again is stored.
     */
    override fun onPatternConfirmButtonClick() {
        val view = patternView ?: return
        val drawn = drawnPattern ?: return
        // Cleared before use, so a second press does nothing until a new pattern passes
        // onPatternDetected.
        drawnPattern = null
        if (firstPattern == null) {
            firstPattern = drawn
            view.hidePatternSetup()
            view.setPatternLoading(false)
            view.showMessage(context.getString(R.string.lock_pattern_confirm))
        } else {
            // Only reached for a hash that onPatternDetected found equal to firstPattern.
            storage.write(PinCodeChecker.PATTERN_KEY, drawn.toByteArray())
            turnLockOn()
        }
    }

    override fun onPatternCancelButtonClick() = navigator.close()

    /**
     * Back leaves setting or confirming (cancelled); the app's lock cannot be left this way.
     */
    override fun onBackPressed() {
        if (!isUnlock) navigator.close()
    }

    override fun onUnlockWithMasterPasswordClick() {
        // With no API key, the login screen gets an empty user name.
        val username = AppSettings.getInstance().apiKey?.username ?: ""
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
        context.startActivity(
            Intent(context, LoginActivity::class.java).setAction("masterPasswordFlow")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("navigationStartDestination", 1)
                .putExtras(EnterMasterPasswordArgs.Builder(username).build().toBundle())
        )
    }

    // The master-password field, the biometric prompt and hardware keys are not among these
    // screens: nothing sends the following.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?) = false

    override fun onPasswordFieldTextChanged(password: ByteArray?) {
    }

    override fun onSuccessBiometricAuthentication() {
    }

    override fun onUnlockButtonClick() {
    }

    override fun updateFragmentView(masterPasswordView: LockContract.MasterPasswordView) {
    }

    override fun updateFragmentView(fragmentMarker: LockContract.FragmentMarker) {
    }

    companion object {
        /**
         * Actions the activity is started with; ACTION_SET is matched as a prefix of the set
         * actions.
         */
        const val ACTION_CONFIRM = "pin_screen_action_confirm_4"
        const val ACTION_SET = "pin_screen_action_set"
        const val ACTION_SET_PATTERN = "pin_screen_action_set_pattern"
        private const val APP_LOCKED_KEY = "6170705F6C6F636B6564"
        private const val LOCKED_TIME_KEY = "locked_time_key"
        private const val LOCK_TIME_MULTIPLIER_KEY = "lock_time_multiplier_key"
        /**
         * Wrong tries in a row that start a lockout.
         */
        private const val MAX_WRONG_TRIES = 5
        private const val MIN_PATTERN_CELLS = 4
        /**
         * One lockout unit, multiplied by the number of lockouts in a row.
         */
        private const val LOCKOUT_MILLIS = 60_000L
    }
}
