/*
 * Declares the commands a presenter sends to the sign-up view. These cover the email field,
 * password strength, suggestion, warning and Hibp hints, captcha, single sign-on and Google or
 * Apple sign-in, progress and error reporting, and finishing with a result. Every method here is
 * OneExecution except initSSO, which is AddToEndSingle.
 */
package com.server.auditor.ssh.client.contracts.auth;

import android.content.Intent;

import com.nulabinc.zxcvbn.Strength;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * The same delivery rules apply as in AuthView. OneExecution calls are delivered once and then
 * dropped, so state set through them is not restored when a recreated view attaches unless the
 * caller sends it again. This includes the register button's enabling and the strength hints.
 */
public interface SignUpView extends AuthBaseView {

    /**
     * Strength is the result type of the zxcvbn library, and the view receives the whole object
     * rather than a single number.
     */
    @OneExecution
    void updatePasswordStrengthScore(Strength strength);

    @OneExecution
    void showExistingAccountDialog();

    @OneExecution
    void updateEmailField(String email);

    @OneExecution
    void showReCaptchaError();

    /**
     * Setting suggestion text and showing it are separate commands. setFirstSuggestion and
     * setSecondSuggestion only supply the text, and the matching update...Visibility calls switch
     * it on or off.
     */
    @OneExecution
    void setSecondSuggestion(String errorMessage);

    @OneExecution
    void showSingleSignOnSignInScreen(String email, String team, int requestCode, boolean isAuthByMasterPassword);

    /**
     * Both link commands are one-shot. A link opens once per call, even if the call waited for a
     * view to attach.
     */
    @OneExecution
    void openPasswordRequirementLink();

    @OneExecution
    void showEmailFieldError(String message);

    @OneExecution
    void tryToAuthenticateWithApple();

    @OneExecution
    void openHowDoWeKnowLink();

    @OneExecution
    void updateSecondSuggestionVisibility(boolean flag);

    @OneExecution
    void updatePasswordWarningVisibility(boolean isVisible);

    @OneExecution
    void updateRegisterButtonEnabling(boolean flag);

    /**
     * initSSO is the only AddToEndSingle command declared in this interface, so it is the one call
     * here that a recreated view receives again without the presenter sending it.
     */
    @AddToEndSingle
    void initSSO();

    @OneExecution
    void showSyncKeysAndIdentitiesScreen();

    @OneExecution
    void tryToAuthenticateWithGoogle();

    @OneExecution
    void makeGoogleClientSignedOut();

    /**
     * The Hibp progress, button and suggestion states are each set by their own command. A view
     * reflects only the ones the presenter has sent to it.
     */
    @OneExecution
    void updateHibpCheckingProgressVisibility(boolean flag);

    @OneExecution
    void setFirstSuggestion(String message);

    @OneExecution
    void showNetworkError();

    @OneExecution
    void updateFirstSuggestionVisibility(boolean flag);

    @OneExecution
    void updateHibpButtonVisibility(boolean flag);

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void showLoginScreen(String email, int featureType);

    @OneExecution
    void finishWithResult(int length);

    @OneExecution
    void showThrottlingError(int seconds);

    @OneExecution
    void showSingleSignOnSignUpScreen(String email, String organization, int requestCode, int signUpOfferType);

    @OneExecution
    void showErrorSnackBar(String message);

    @OneExecution
    void setPasswordWarning(String errorMessage);

    @OneExecution
    void updateInputFieldsEnabling(boolean isEnabled);

    @OneExecution
    void showHibpCheckingSuggestion();

    @OneExecution
    void showHIBPCheckingError();

    @OneExecution
    void updateHowDoWeKnowVisibility(boolean flag);

    @OneExecution
    void showInvalidCredentialsError();

    @OneExecution
    void showInfoSnackBar(String infoMessage);

    @OneExecution
    void showReCaptcha();

    @OneExecution
    void startGoogleSignOnProcess(Intent signInIntent);

    @OneExecution
    void makeFirebaseAuthManagerSignedOut();

    @OneExecution
    void showAuthBlockedDialog(Integer minPasswordStrength);
}
