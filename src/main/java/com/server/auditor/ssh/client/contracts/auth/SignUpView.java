package com.server.auditor.ssh.client.contracts.auth;

import android.content.Intent;

import com.nulabinc.zxcvbn.Strength;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * The same delivery rules apply as in AuthView. OneExecution calls are delivered once and then
 * dropped, so state set through them is not restored when a recreated view attaches unless the
 * caller sends it again. This includes submit enabling, password visibility and checkbox state.
 */
public interface SignUpView extends AuthBaseView {

    @OneExecution
    void showPasswordStrength(Strength strength);

    @OneExecution
    void showPasswordGenerator();

    @OneExecution
    void updateEmailField(String email);

    @OneExecution
    void navigateBack();

    @OneExecution
    void showPasswordFieldError(String errorMessage);

    @OneExecution
    void showSingleSignOnSignInScreen(String email, String team, int requestCode, boolean isAuthByMasterPassword);

    @OneExecution
    void showEncryptionScreen();

    @OneExecution
    void showEmailFieldError(String message);

    @OneExecution
    void tryToAuthenticateWithApple();

    @OneExecution
    void showSignUpSuccess();

    @OneExecution
    void setSubmitButtonEnabled(boolean flag);

    @OneExecution
    void setPasswordVisible(boolean isVisible);

    @OneExecution
    void setPasswordFieldsEnabled(boolean flag);

    /**
     * The only AddToEndSingle method here, so it is replayed to every view that attaches and may
     * run repeatedly.
     */
    @AddToEndSingle
    void initSSO();

    @OneExecution
    void showPasswordHint();

    @OneExecution
    void tryToAuthenticateWithGoogle();

    @OneExecution
    void makeGoogleClientSignedOut();

    @OneExecution
    void setConfirmFieldVisible(boolean flag);

    @OneExecution
    void showEmailFieldHint(String message);

    @OneExecution
    void showNetworkError();

    @OneExecution
    void setTermsChecked(boolean flag);

    @OneExecution
    void setNewsletterChecked(boolean flag);

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    /**
     * color is an int passed straight to the view alongside the hint text.
     */
    @OneExecution
    void showPasswordStrengthHint(String hintString, int color);

    @OneExecution
    void showPasswordLengthError(int length);

    @OneExecution
    void showThrottlingError(int seconds);

    @OneExecution
    void showSingleSignOnSignUpScreen(String email, String organization, int requestCode, int signUpOfferType);

    @OneExecution
    void showErrorSnackBar(String message);

    @OneExecution
    void showConfirmFieldError(String errorMessage);

    @OneExecution
    void updateInputFieldsEnabling(boolean isEnabled);

    @OneExecution
    void clearPasswordFields();

    @OneExecution
    void showMasterPasswordScreen();

    @OneExecution
    void setSubmitEnabled(boolean flag);

    @OneExecution
    void showInvalidCredentialsError();

    @OneExecution
    void showInfoSnackBar(String infoMessage);

    @OneExecution
    void showPasswordMismatch();

    @OneExecution
    void startGoogleSignOnProcess(Intent signInIntent);

    @OneExecution
    void makeFirebaseAuthManagerSignedOut();

    /**
     * The minimum strength is a boxed Integer, so null is a possible argument.
     */
    @OneExecution
    void showPasswordScoreError(Integer minPasswordStrength);
}
