/*
 * Contract for the login form view in Moxy MVP. Every call except showLoginFields is one-shot, so
 * errors, keyboard, loading and navigation calls are not repeated on reattach, while the login
 * field layout is kept and reapplied.
 */
package com.server.auditor.ssh.client.view;

import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface LoginView extends MvpView {

    @OneExecution
    void hideKeyboard();

    @OneExecution
    void showEmailValidationError(String message);

    @OneExecution
    void setSaveButtonEnabled(boolean enable);

    @OneExecution
    void showPasswordRecovery();

    @OneExecution
    void hideLoginForm();

    @OneExecution
    void showSocialLoginButtons();

    @OneExecution
    void hideSocialLoginButtons();

    /**
     * Only the last call of this kind is kept for replay when a view is recreated.
     */
    @AddToEndSingle
    void showLoginFields();

    @OneExecution
    void showLoadingIndicator();

    @OneExecution
    void showDefaultUi();

    @OneExecution
    void clearErrors();

    @OneExecution
    void openSignUpScreen();

    @OneExecution
    void showPasswordRequired();

    @OneExecution
    void navigateToMain();

    @OneExecution
    void showLoginError(String message);
}
