/*
 * Declares what a presenter can tell the sign-in screen to do: show progress, navigate between
 * login and sign-up screens, start Apple, Google or SSO authentication, sign out of Firebase and
 * Google clients, show messages, select slides and finish. Only three calls are AddToEndSingle;
 * every other call is OneExecution.
 */
package com.server.auditor.ssh.client.signin.view;

import android.content.Intent;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SignInView extends MvpView {

    @AddToEndSingle
    void initViews();

    @AddToEndSingle
    void updateProgressDialogVisibility(boolean visible);

    @OneExecution
    void showLoginScreen();

    @OneExecution
    void showSignUpScreen();

    @OneExecution
    void authenticateWithApple();

    @OneExecution
    void authenticateWithGoogle();

    @OneExecution
    void performFirebaseAuthManagerSignOut();

    @OneExecution
    void performGoogleClientSignOut();

    @OneExecution
    void showInfoSnackBar(String message);

    /**
     * The provider arrives as an int and SignInViewState forwards it unchanged in the same third
     * position.
     */
    @OneExecution
    void showSsoSignInScreen(String userEmail, String serverAuthCode,
                             int provider, boolean newUser);

    @OneExecution
    void finishNotInitiated();

    @OneExecution
    void finishWithCancel();

    @OneExecution
    void startGoogleSignOnProcess(Intent signInIntent);

    @OneExecution
    void finishByRequest(Intent data);

    @OneExecution
    void selectSlide(int position);

    /**
     * With initViews and updateProgressDialogVisibility, this is one of only three AddToEndSingle
     * calls, so these are the only calls this interface marks for replay to a re-attached view.
     */
    @AddToEndSingle
    void changeLearnMoreToContinue();

    @OneExecution
    void showSsoSignUpScreen(String email, String idToken, int requestCode);
}
