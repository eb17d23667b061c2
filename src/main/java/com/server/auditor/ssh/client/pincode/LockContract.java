/*
 * Defines how the lock screen's presenter and its views talk to each other. LockContract receives
 * UI events, such as key presses, PIN digits, pattern gestures, biometric success and unlock
 * clicks, and each fragment hands over its view through an updateFragmentView overload. Navigation
 * goes out through LockFragmentNavigator. PinView, PatternView, MasterPasswordView and
 * UnlockMethodView each expose the display operations of one screen. PinPresenter and
 * PatternPresenter hold the input state of the two lock methods, and LockTimer exposes a start and
 * stop timer with elapsed and remaining time.
 */
package com.server.auditor.ssh.client.pincode;

import android.view.KeyEvent;

import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView;

import java.util.List;

public interface LockContract {

    void onBackPressed();

    /**
     * Supplies the navigator that screen changes go through, and the unlock method as a plain
     * string.
     */
    void onCreate(LockFragmentNavigator lockFragmentNavigator, String unlockMethod);

    /**
     * The result follows Activity.onKeyDown, where true reports the key event as handled.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    void onPasswordFieldTextChanged(byte[] password);

    void onPatternCancelButtonClick();

    /**
     * onPatternCellAdded gets the list of cells after each new cell, and onPatternDetected gets
     * the finished gesture.
     */
    void onPatternCellAdded(List<LockPatternView.Cell> pattern);

    void onPatternCleared();

    void onPatternConfirmButtonClick();

    void onPatternDetected(List<LockPatternView.Cell> pattern);

    void onPatternStart();

    void onPinButtonClick(int digit);

    void onSuccessBiometricAuthentication();

    void onUnlockButtonClick();

    void onUnlockWithMasterPasswordClick();

    /**
     * These overloads are chosen at compile time by the argument's static type, so a view that
     * implements several of these interfaces must be cast to pick one.
     */
    void updateFragmentView(PatternView patternView);

    void updateFragmentView(MasterPasswordView masterPasswordView);

    void updateFragmentView(PinView pinView);

    /**
     * FragmentMarker declares no methods, so this overload accepts any view that implements only
     * the marker.
     */
    void updateFragmentView(FragmentMarker fragmentMarker);

    void updateFragmentView(UnlockMethodView unlockMethodView);

    /**
     * These are screen-level actions the presenter starts, and none of them returns a value.
     */
    interface LockFragmentNavigator {
        void finishActivity();

        void openMainScreen();

        void hideKeyboard();

        void showError();

        void close();

        void showHint();

        void showLockedOut();

        void showProgress();

        void showRetry();

        void showSetupScreen();

        void showUnlockScreen();
    }

    interface PinView {
        void showRepeatPinCodeDescription();

        void showSetNewPinCodeDescription();

        void updateDotVisibility(int index, boolean show);

        void updateMasterPasswordButtonVisibility(boolean show);

        void updateDotState(int index, boolean filled);

        void enablePinButtons();

        void disablePinButtons();

        void showError(String message);

        void showEnterOldPinCodeDescription();

        void hideError();

        void showConfirmPinCodeDescription();
    }

    interface PatternView {
        void hidePatternSetup();

        void setAttemptsLeft(int attemptsLeft);

        void setConfirmButtonEnabled(boolean enabled);

        void resetPattern();

        void showPatternError();

        void setPatternEnabled(boolean enabled);

        void setSubtitle(String subtitle);

        /**
         * It takes a LockPatternView.PatternState, not a list of cells.
         */
        void drawPattern(LockPatternView.PatternState pattern);

        void setPatternLoading(boolean loading);

        void showMessage(String message);

        void showPatternSetup();

        void setPatternVisible(boolean visible);

        void showPatternSuccess();
    }

    interface MasterPasswordView {
        void clearPasswordField();

        void focusPasswordField();

        void hideMasterPasswordDialog();

        void setPasswordError(String error);

        void setPasswordHint(String hint);

        void hidePasswordField();

        void hideUnlockButton();

        void showKeyboard();

        void showMasterPasswordDialog();

        void showPasswordField();

        void showUnlockButton();
    }

    interface UnlockMethodView {
        void setPinLength(int length);

        void showError(String error);

        void showTitle(String title);

        void showPinLength(int pinLength);
    }

    /**
     * It declares no methods and only marks a view type for its updateFragmentView overload.
     */
    interface FragmentMarker {
    }

    /**
     * checkPattern compares a drawn list of cells with the stored pattern, storePattern saves one,
     * and the boolean queries report state that the presenter keeps.
     */
    interface PatternPresenter {
        void setInStealthMode(boolean inStealth);

        void clearPattern();

        void onPatternReset();

        boolean hasPattern();

        boolean isPatternCancelled();

        boolean checkPattern(List<LockPatternView.Cell> cells);

        void storePattern(List<LockPatternView.Cell> cells);

        boolean isPatternComplete();

        void setPatternEnabled(boolean enabled);

        boolean isPatternLocked();

        boolean isPatternStored();
    }

    /**
     * PinProtectionBase implements this. The methods fall into three groups: editing digits in an
     * input buffer, committing that buffer and saving it, and the pinSet, confirming and verified
     * flags.
     */
    interface PinPresenter {
        void setConfirming(boolean confirming);

        void savePin();

        boolean isNotDefaultPin();

        boolean isPinComplete();

        void setPinSet(boolean pinSet);

        void commitInput();

        int getPinLength();

        int getInputLength();

        /**
         * In PinProtectionBase, appendDigit returns false when the buffer is full or the digit is
         * negative, and deleteDigit returns false when the buffer is empty.
         */
        boolean appendDigit(int digit);

        boolean getVerified();

        boolean deleteDigit();

        boolean isInputMatching();

        boolean isPinEmpty();

        void clearInput();

        void resetToEmpty();

        boolean getPinSet();

        boolean getConfirming();
    }

    /**
     * A timer that can be started and stopped and reports elapsed and remaining time as longs.
     */
    interface LockTimer {
        void start();

        void stop();

        boolean isRunning();

        long getElapsedTime();

        long getRemainingTime();
    }
}
