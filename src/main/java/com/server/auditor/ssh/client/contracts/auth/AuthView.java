/*
 * Declares the screen commands a presenter sends to the sign-in view, each tagged with a Moxy
 * delivery strategy. Calls marked OneExecution run once on the attached view, or wait until one
 * attaches, and are then dropped. initSSO alone is AddToEndSingle, so its latest call stays queued
 * and is replayed to every view that attaches later. AuthViewState mirrors these strategies in its
 * command classes.
 */
package com.server.auditor.ssh.client.contracts.auth;

import android.content.Intent;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

/**
 * Extends AuthBaseView, whose initView and navigateUp are delivered through AuthViewState together
 * with the methods declared here.
 */
public interface AuthView extends AuthBaseView {
    @OneExecution
    void updateEmailField(String email);

    @OneExecution
    void showResetPasswordDialog(String email);

    @OneExecution
    void showSingleSignOnSignInScreen(String email, String team, int requestCode, boolean isAuthByMasterPassword);

    @OneExecution
    void showEmailFieldError(String email);

    @OneExecution
    void tryToAuthenticateWithApple();

    /**
     * Calling initSSO again replaces the queued copy instead of adding a second one, so a
     * recreated view runs it once rather than once per call.
     */
    @AddToEndSingle
    void initSSO();

    @OneExecution
    void tryToAuthenticateWithGoogle();

    @OneExecution
    void makeGoogleClientSignedOut();

    @OneExecution
    void showNetworkError();

    @OneExecution
    void showUnexpectedError();

    @OneExecution
    void showTeamRequestSetupScreen(AuthResponseModel authResponseModel);

    @OneExecution
    void showProgressDialog();

    @OneExecution
    void hideProgressDialog();

    @OneExecution
    void showRequireTwoFactorVerificationScreen(String email, String masterPassword);

    @OneExecution
    void showThrottlingError(int seconds);

    @OneExecution
    void showSingleSignOnSignUpScreen(String email, String organization, int requestCode, int signUpOfferType);

    @OneExecution
    void showLoginBlockedDialog(Integer days);

    @OneExecution
    void showErrorSnackBar(String message);

    @OneExecution
    void finishWithSuccess();

    @OneExecution
    void showKeyGenerationError(String message);

    @OneExecution
    void updateInputFieldsEnabling(boolean isEnabled);

    @OneExecution
    void showResetPasswordLinkSuccessfullySent();

    @OneExecution
    void showInvalidCredentialsError();

    @OneExecution
    void showInfoSnackBar(String message);

    @OneExecution
    void startGoogleSignOnProcess(Intent signInIntent);

    @OneExecution
    void makeFirebaseAuthManagerSignedOut();
}
