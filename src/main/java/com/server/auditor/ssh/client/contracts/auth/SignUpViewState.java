/*
 * Stands between the sign-up presenter and its views. Each SignUpView call becomes a command
 * object that holds the call's arguments in public final fields, and apply later passes those same
 * values back to a view. Every command here is one-shot except initView and initSSO, which stay
 * queued and are re-applied. The queue lives in viewCommands and the attached views in views, both
 * inherited from MvpViewState, so every method reads and changes state shared with the base
 * class's attach and detach handling.
 */
package com.server.auditor.ssh.client.contracts.auth;

import android.content.Intent;

import com.nulabinc.zxcvbn.Strength;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Moxy view state for SignUpView. Each view method records a ViewCommand in viewCommands and
 * forwards the call to every attached view. A view that attaches later is brought up to date by
 * replaying the commands still queued. Each command's strategy decides whether it stays queued.
 */
public class SignUpViewState extends MvpViewState<SignUpView> implements SignUpView {

    /**
     * Every override below follows the same four steps: build the command, beforeApply, stop early
     * if no view is attached, then dispatch and afterApply. The order matters, and moving one step
     * changes what a reattached view receives.
     */
    @Override
    public void updatePasswordStrengthScore(Strength strength) {

        // The command captures the arguments now. A later replay therefore sees the value given at
        // this call, not a newer one.
        SignUpViewState.updatePasswordStrengthScoreCommand command = new SignUpViewState.updatePasswordStrengthScoreCommand(strength);
        // This must run before the view check. Otherwise a call made while no view is attached
        // would be lost instead of waiting in the queue for the next attach.
        viewCommands.beforeApply(command);


        // With no attached views, the command stays queued and afterApply is skipped. Under
        // OneExecutionStateStrategy it then runs exactly once, when a view attaches.
        if (hasNotView()) {
            return;
        }

        // Every attached view receives the call, not just the first. With several views attached,
        // each one sees the same argument.
        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.updatePasswordStrengthScore(strength);
        }

        // This runs only after all views have been called. For OneExecutionStateStrategy this is
        // the step that drops the command from the queue, so it is not replayed on the next
        // attach.
        viewCommands.afterApply(command);
    }

    /**
     * The dialog is one-shot: it reaches every view attached now, or waits for the first view to
     * attach. Two calls made while detached queue two separate commands, so that view shows the
     * dialog twice, in call order.
     */
    @Override
    public void showExistingAccountDialog() {

        SignUpViewState.showExistingAccountDialogCommand command = new SignUpViewState.showExistingAccountDialogCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        // If a view's method throws here, the views after it are skipped and afterApply never
        // runs. The one-shot command then stays queued and is applied again on the next attach.
        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showExistingAccountDialog();
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void updateEmailField(String email) {
        // The email is held in the command until it is applied. A null email is stored and passed
        // through as is.
        SignUpViewState.updateEmailFieldCommand command = new SignUpViewState.updateEmailFieldCommand(email);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.updateEmailField(email);
        }

        // After this removal, a view that attaches later, such as a recreated screen, gets no
        // email from this view state. Only calls made while detached are handed on.
        viewCommands.afterApply(command);
    }

    @Override
    public void showReCaptchaError() {

        // No arguments are captured; the command records only that a reCAPTCHA error was reported.
        // A second call while detached queues a second copy.
        SignUpViewState.showReCaptchaErrorCommand command = new SignUpViewState.showReCaptchaErrorCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            // If this runs while no view is attached, the navigation happens on the next attach
            // instead of being dropped.
            view.showReCaptchaError();
        }

        viewCommands.afterApply(command);

    }

    /**
     * The text arrives as errorMessage but is kept in the command's field named suggestion. apply
     * hands back that same reference, so a null reaches the view unchanged.
     */
    @Override
    public void setSecondSuggestion(String errorMessage) {


        SignUpViewState.setSecondSuggestionCommand command = new SignUpViewState.setSecondSuggestionCommand(errorMessage);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {

            view.setSecondSuggestion(errorMessage);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showSingleSignOnSignInScreen(String token, String domain, int portal, boolean setIsSso) {

        // All four values are stored and replayed in the same positional order. The view therefore
        // receives exactly the arguments given here.
        SignUpViewState.showSingleSignOnSignInScreenCommand command = new SignUpViewState.showSingleSignOnSignInScreenCommand(token, domain, portal, setIsSso);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showSingleSignOnSignInScreen(token, domain, portal, setIsSso);
        }

        // Once this removes the command, a view attaching afterwards is not sent to the single
        // sign-on sign-in screen again, so the navigation happens at most once per call.
        viewCommands.afterApply(command);
    }

    /**
     * Opening the link is one-shot. Two calls while detached queue two commands, so the view that
     * attaches next opens the link twice.
     */
    @Override
    public void openPasswordRequirementLink() {

        SignUpViewState.openPasswordRequirementLinkCommand command = new SignUpViewState.openPasswordRequirementLinkCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.openPasswordRequirementLink();
        }

        viewCommands.afterApply(command);

    }

    /**
     * Error messages replay in call order. For example, showEmailFieldError with "a" and then "b"
     * while detached shows "a" and then "b" on attach, so "b" is the last one applied.
     */
    @Override
    public void showEmailFieldError(String errorMessage) {


        SignUpViewState.showEmailFieldErrorCommand command = new SignUpViewState.showEmailFieldErrorCommand(errorMessage);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showEmailFieldError(errorMessage);
        }

        viewCommands.afterApply(command);

    }

    /**
     * Starting the Apple sign-in is one-shot, so a view that re-attaches after this was dispatched
     * does not start it a second time.
     */
    @Override
    public void tryToAuthenticateWithApple() {

        SignUpViewState.tryToAuthenticateWithAppleCommand command = new SignUpViewState.tryToAuthenticateWithAppleCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.tryToAuthenticateWithApple();
        }

        viewCommands.afterApply(command);

    }

    /**
     * Behaves like openPasswordRequirementLink. It carries no data, is applied once per call, and
     * is held until a view attaches if none is attached.
     */
    @Override
    public void openHowDoWeKnowLink() {


        SignUpViewState.openHowDoWeKnowLinkCommand command = new SignUpViewState.openHowDoWeKnowLinkCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.openHowDoWeKnowLink();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The flag is named updatePassword in both the method and the command. Because the command is
     * dropped after dispatch, a view attaching later does not get this visibility value.
     */
    @Override
    public void updateSecondSuggestionVisibility(boolean updatePassword) {


        SignUpViewState.updateSecondSuggestionVisibilityCommand command = new SignUpViewState.updateSecondSuggestionVisibilityCommand(updatePassword);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.updateSecondSuggestionVisibility(updatePassword);
        }

        viewCommands.afterApply(command);

    }

    /**
     * Visibility changes made while detached all queue and replay in order. For example, true and
     * then false while detached leaves the warning hidden once the view attaches.
     */
    @Override
    public void updatePasswordWarningVisibility(boolean isPasswordVisible) {


        SignUpViewState.updatePasswordWarningVisibilityCommand command = new SignUpViewState.updatePasswordWarningVisibilityCommand(isPasswordVisible);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.updatePasswordWarningVisibility(isPasswordVisible);
        }

        viewCommands.afterApply(command);

    }

    /**
     * The boolean is called enableFields here and in the command. For example, false and then true
     * while detached are both applied on attach, so the button ends enabled.
     */
    @Override
    public void updateRegisterButtonEnabling(boolean enableFields) {


        SignUpViewState.updateRegisterButtonEnablingCommand command = new SignUpViewState.updateRegisterButtonEnablingCommand(enableFields);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.updateRegisterButtonEnabling(enableFields);
        }

        viewCommands.afterApply(command);
    }


    @Override
    public void initSSO() {

        // initSsoCommand uses AddToEndSingleStrategy, unlike most commands here. It stays queued
        // after running, so every view that attaches later gets initSSO again.
        SignUpViewState.initSsoCommand command = new SignUpViewState.initSsoCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.initSSO();
        }

        viewCommands.afterApply(command);

    }

    /**
     * Carries no data. If no view is attached, the command waits and the screen opens once when a
     * view next attaches. A view attaching after that does not open it again.
     */
    @Override
    public void showSyncKeysAndIdentitiesScreen() {

        SignUpViewState.showSyncKeysAndIdentitiesScreenCommand command = new SignUpViewState.showSyncKeysAndIdentitiesScreenCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showSyncKeysAndIdentitiesScreen();
        }

        viewCommands.afterApply(command);

    }

    /**
     * Like the Apple attempt, starting Google sign-in is applied once per call and never
     * re-applied to views that attach after dispatch.
     */
    @Override
    public void tryToAuthenticateWithGoogle() {


        SignUpViewState.tryToAuthenticateWithGoogleCommand command = new SignUpViewState.tryToAuthenticateWithGoogleCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.tryToAuthenticateWithGoogle();
        }

        viewCommands.afterApply(command);

    }

    /**
     * The Google sign-out is one-shot. If it is requested while no view is attached, the first
     * view to attach performs it, and no later view repeats it.
     */
    @Override
    public void makeGoogleClientSignedOut() {

        SignUpViewState.makeGoogleClientSignedOutCommand command = new SignUpViewState.makeGoogleClientSignedOutCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.makeGoogleClientSignedOut();
        }

        viewCommands.afterApply(command);

    }

    /**
     * Progress visibility is not kept after dispatch, so a view attaching later does not learn
     * whether a check is running. Values set while detached replay in call order.
     */
    @Override
    public void updateHibpCheckingProgressVisibility(boolean isProgressVisible) {

        SignUpViewState.updateHibpCheckingProgressVisibilityCommand command = new SignUpViewState.updateHibpCheckingProgressVisibilityCommand(isProgressVisible);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.updateHibpCheckingProgressVisibility(isProgressVisible);
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void initView() {

        // initViewCommand also uses AddToEndSingleStrategy. Calling initView again replaces the
        // queued instance rather than adding a second one, and it is replayed on each attach.
        SignUpViewState.initViewCommand command = new SignUpViewState.initViewCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.initView();
        }

        // For this strategy afterApply leaves the queue as it is. A view attaching later therefore
        // runs initView before any one-shot commands queued after this call.
        viewCommands.afterApply(command);

    }

    /**
     * Mirrors setSecondSuggestion: the text is stored in the field suggestion of its own command
     * class and applied once per call.
     */
    @Override
    public void setFirstSuggestion(String errorMessage) {


        SignUpViewState.setFirstSuggestionCommand command = new SignUpViewState.setFirstSuggestionCommand(errorMessage);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.setFirstSuggestion(errorMessage);
        }

        viewCommands.afterApply(command);

    }

    /**
     * No data is captured. A network error reported twice while detached queues two commands, so
     * the attaching view shows the error twice.
     */
    @Override
    public void showNetworkError() {

        SignUpViewState.showNetworkErrorCommand command = new SignUpViewState.showNetworkErrorCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showNetworkError();
        }

        viewCommands.afterApply(command);


    }

    /**
     * The flag, named termsChecked, passes through unchanged. Because the command is one-shot, the
     * flag is not restored to a view that attaches after dispatch.
     */
    @Override
    public void updateFirstSuggestionVisibility(boolean termsChecked) {

        SignUpViewState.updateFirstSuggestionVisibilityCommand command = new SignUpViewState.updateFirstSuggestionVisibilityCommand(termsChecked);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.updateFirstSuggestionVisibility(termsChecked);
        }

        viewCommands.afterApply(command);

    }

    /**
     * Suppose view A attaches and receives a queued navigateUp. The command is then removed, so a
     * view B attaching later never navigates up from this call.
     */
    @Override
    public void navigateUp() {

        SignUpViewState.navigateUpCommand command = new SignUpViewState.navigateUpCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.navigateUp();
        }

        viewCommands.afterApply(command);
    }

    /**
     * The parameter updatePasswordVisibility goes into the command's field of the same name and
     * comes back out unchanged in apply.
     */
    @Override
    public void updateHibpButtonVisibility(boolean updatePasswordVisibility) {

        SignUpViewState.updateHibpButtonVisibilityCommand command = new SignUpViewState.updateHibpButtonVisibilityCommand(updatePasswordVisibility);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.updateHibpButtonVisibility(updatePasswordVisibility);
        }

        viewCommands.afterApply(command);

    }

    /**
     * No data is captured. Each call shows the error once, on the views attached now or on the
     * first view to attach.
     */
    @Override
    public void showUnexpectedError() {

        SignUpViewState.showUnexpectedErrorCommand command = new SignUpViewState.showUnexpectedErrorCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showUnexpectedError();
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void showProgressDialog() {

        // Show and hide are separate one-shot commands, each removed after it runs. If both are
        // called while no view is attached, both stay queued and run in call order on attach, so
        // the later call wins.
        SignUpViewState.showProgressDialogCommand command = new SignUpViewState.showProgressDialogCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showProgressDialog();
        }

        // Removing the command here means a later attach does not reopen a dialog that was already
        // shown, even if no hide followed.
        viewCommands.afterApply(command);

    }

    @Override
    public void hideProgressDialog() {

        // This queues behind any pending showProgressDialogCommand, so the hide runs after the
        // show.
        SignUpViewState.hideProgressDialogCommand command = new SignUpViewState.hideProgressDialogCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.hideProgressDialog();
        }

        // With a view attached, show and hide are each applied and removed at once, so neither is
        // left queued for a view that attaches later.
        viewCommands.afterApply(command);

    }

    /**
     * Both values are captured. For example, showLoginScreen(email, 3) while detached leads to
     * showLoginScreen(email, 3) on the next view to attach.
     */
    @Override
    public void showLoginScreen(String email, int authBlockId) {

        SignUpViewState.showLoginScreenCommand command = new SignUpViewState.showLoginScreenCommand(email, authBlockId);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showLoginScreen(email, authBlockId);
        }

        viewCommands.afterApply(command);

    }

    /**
     * The int parameter, named errorMessage here, is stored in the command's field json. The view
     * receives the same number it was given.
     */
    @Override
    public void finishWithResult(int errorMessage) {


        SignUpViewState.finishWithResultCommand command = new SignUpViewState.finishWithResultCommand(errorMessage);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.finishWithResult(errorMessage);
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void showThrottlingError(int errorMessage) {


        // The int is stored as "timeout" and passed unchanged to showThrottlingError.
        SignUpViewState.showThrottlingErrorCommand command = new SignUpViewState.showThrottlingErrorCommand(errorMessage);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showThrottlingError(errorMessage);
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void showSingleSignOnSignUpScreen(String token, String domain, int portal, int pinMode) {

        // The values are kept by position: the first argument goes into the field named email and
        // the second into token. apply passes them back in the same order, so the view gets its
        // arguments exactly as given here.
        SignUpViewState.showSingleSignOnSignUpScreenCommand command = new SignUpViewState.showSingleSignOnSignUpScreenCommand(token, domain, portal, pinMode);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showSingleSignOnSignUpScreen(token, domain, portal, pinMode);
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void showErrorSnackBar(String string) {

        // The snackbar text is one-shot. A message sent while detached is shown once on the next
        // attach and then forgotten.
        SignUpViewState.showErrorSnackBarCommand command = new SignUpViewState.showErrorSnackBarCommand(string);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showErrorSnackBar(string);
        }

        viewCommands.afterApply(command);

    }

    /**
     * The warning text keeps its name, errorMessage, in the command and is applied once per call;
     * a null is passed through as null.
     */
    @Override
    public void setPasswordWarning(String errorMessage) {

        SignUpViewState.setPasswordWarningCommand command = new SignUpViewState.setPasswordWarningCommand(errorMessage);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.setPasswordWarning(errorMessage);
        }

        viewCommands.afterApply(command);

    }

    /**
     * For example, false and then true while detached both queue, so the input fields end enabled
     * after the attach.
     */
    @Override
    public void updateInputFieldsEnabling(boolean isEnabled) {


        SignUpViewState.updateInputFieldsEnablingCommand command = new SignUpViewState.updateInputFieldsEnablingCommand(isEnabled);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.updateInputFieldsEnabling(isEnabled);
        }

        viewCommands.afterApply(command);

    }

    /**
     * Carries no data. Each call shows the suggestion once, on the attached views or on the first
     * view to attach.
     */
    @Override
    public void showHibpCheckingSuggestion() {

        SignUpViewState.showHibpCheckingSuggestionCommand command = new SignUpViewState.showHibpCheckingSuggestionCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showHibpCheckingSuggestion();
        }

        viewCommands.afterApply(command);

    }

    /**
     * Carries no data. Each call shows the breach-check error once, on the current views or on the
     * first view to attach.
     */
    @Override
    public void showHIBPCheckingError() {

        SignUpViewState.showHibpCheckingErrorCommand command = new SignUpViewState.showHibpCheckingErrorCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showHIBPCheckingError();
        }

        viewCommands.afterApply(command);

    }

    /**
     * The flag, named isButtonEnabled, passes through unchanged. Like the other visibility
     * updates, it is not kept for views attaching later.
     */
    @Override
    public void updateHowDoWeKnowVisibility(boolean isButtonEnabled) {

        SignUpViewState.updateHowDoWeKnowVisibilityCommand command = new SignUpViewState.updateHowDoWeKnowVisibilityCommand(isButtonEnabled);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.updateHowDoWeKnowVisibility(isButtonEnabled);
        }
        viewCommands.afterApply(command);
    }

    /**
     * No data is captured; each call shows the invalid-credentials error once.
     */
    @Override
    public void showInvalidCredentialsError() {

        SignUpViewState.showInvalidCredentialsErrorCommand command = new SignUpViewState.showInvalidCredentialsErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showInvalidCredentialsError();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Like showErrorSnackBar, the text is applied once, to the views attached now or to the first
     * view that attaches.
     */
    @Override
    public void showInfoSnackBar(String string) {

        SignUpViewState.showInfoSnackBarCommand command = new SignUpViewState.showInfoSnackBarCommand(string);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showInfoSnackBar(string);
        }

        viewCommands.afterApply(command);

    }

    /**
     * Showing the reCAPTCHA is one-shot. A call made while detached shows it when a view attaches,
     * and a view attaching after that does not show it again.
     */
    @Override
    public void showReCaptcha() {

        SignUpViewState.showReCaptchaCommand command = new SignUpViewState.showReCaptchaCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showReCaptcha();
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void startGoogleSignOnProcess(Intent intent) {


        // The command keeps a reference to the Intent until it is applied. The Intent is not
        // copied, so changes made to it before a delayed replay are visible to the view.
        SignUpViewState.startGoogleSignOnProcessCommand command = new SignUpViewState.startGoogleSignOnProcessCommand(intent);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.startGoogleSignOnProcess(intent);
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void makeFirebaseAuthManagerSignedOut() {


        // Like the other sign-out calls, this runs once. If no view is attached, it waits for the
        // next attach.
        SignUpViewState.makeFirebaseAuthManagerSignedOutCommand command = new SignUpViewState.makeFirebaseAuthManagerSignedOutCommand();
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.makeFirebaseAuthManagerSignedOut();
        }

        viewCommands.afterApply(command);

    }

    @Override
    public void showAuthBlockedDialog(Integer remainingTime) {

        // The argument is a boxed Integer, so null is accepted, stored and passed on to the view
        // as null.
        SignUpViewState.showAuthBlockedDialogCommand command = new SignUpViewState.showAuthBlockedDialogCommand(remainingTime);
        viewCommands.beforeApply(command);


        if (hasNotView()) {
            return;
        }

        for (com.server.auditor.ssh.client.contracts.auth.SignUpView view : views) {
            view.showAuthBlockedDialog(remainingTime);
        }

        viewCommands.afterApply(command);
    }


    /**
     * Each command below is a non-static inner class, so it holds a reference to this view state
     * for as long as it stays queued. Its constructor is package-private, so only this package
     * creates commands.
     */
    public class updatePasswordStrengthScoreCommand extends ViewCommand<SignUpView> {
        public final Strength strength;

        updatePasswordStrengthScoreCommand(Strength strength) {
            // The tag string and the strategy class are fixed per command type. The strategy reads
            // them to decide queueing and removal.
            super("updatePasswordStrengthScore", OneExecutionStateStrategy.class);
            this.strength = strength;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updatePasswordStrengthScore(strength);
        }
    }

    /**
     * With no fields, two queued instances are still separate commands. OneExecutionStateStrategy
     * keeps both rather than merging them.
     */
    public class showExistingAccountDialogCommand extends ViewCommand<SignUpView> {
        showExistingAccountDialogCommand() {
            super("showExistingAccountDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showExistingAccountDialog();
        }
    }

    /**
     * The field holds the argument exactly as given, null included, and apply does no checks on
     * it.
     */
    public class updateEmailFieldCommand extends ViewCommand<SignUpView> {
        public final String email;

        updateEmailFieldCommand(String email) {
            super("updateEmailField", OneExecutionStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updateEmailField(email);
        }
    }


    public class showReCaptchaErrorCommand extends ViewCommand<SignUpView> {
        showReCaptchaErrorCommand() {
            super("showReCaptchaError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showReCaptchaError();
        }
    }


    /**
     * The field is named suggestion, not errorMessage as in the view method; apply passes it back
     * in the same position.
     */
    public class setSecondSuggestionCommand extends ViewCommand<SignUpView> {
        public final String suggestion;

        setSecondSuggestionCommand(String suggestion) {
            super("setSecondSuggestion", OneExecutionStateStrategy.class);
            this.suggestion = suggestion;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.setSecondSuggestion(suggestion);
        }
    }

    /**
     * The fields follow the view method's parameter order and apply reads them in that order, so
     * token and domain cannot swap on replay.
     */
    public class showSingleSignOnSignInScreenCommand extends ViewCommand<SignUpView> {
        public final String token;
        public final String domain;
        public final int portal;
        public final boolean setIsSso;

        showSingleSignOnSignInScreenCommand(String token, String domain, int portal, boolean setIsSso) {
            super("showSingleSignOnSignInScreen", OneExecutionStateStrategy.class);

            this.token = token;
            this.domain = domain;
            this.portal = portal;
            this.setIsSso = setIsSso;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showSingleSignOnSignInScreen(token, domain, portal, setIsSso);
        }
    }


    public class openPasswordRequirementLinkCommand extends ViewCommand<SignUpView> {
        openPasswordRequirementLinkCommand() {
            super("openPasswordRequirementLink", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.openPasswordRequirementLink();
        }
    }


    /**
     * The field message carries the view method's errorMessage argument unchanged.
     */
    public class showEmailFieldErrorCommand extends ViewCommand<SignUpView> {
        public final String message;

        showEmailFieldErrorCommand(String message) {
            super("showEmailFieldError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showEmailFieldError(message);
        }
    }

    public class tryToAuthenticateWithAppleCommand extends ViewCommand<SignUpView> {
        tryToAuthenticateWithAppleCommand() {
            super("tryToAuthenticateWithApple", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.tryToAuthenticateWithApple();
        }
    }


    public class openHowDoWeKnowLinkCommand extends ViewCommand<SignUpView> {
        openHowDoWeKnowLinkCommand() {
            super("openHowDoWeKnowLink", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.openHowDoWeKnowLink();
        }
    }

    public class updateSecondSuggestionVisibilityCommand extends ViewCommand<SignUpView> {
        public final boolean updatePassword;

        updateSecondSuggestionVisibilityCommand(boolean updatePassword) {
            super("updateSecondSuggestionVisibility", OneExecutionStateStrategy.class);
            this.updatePassword = updatePassword;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updateSecondSuggestionVisibility(updatePassword);
        }
    }

    public class updatePasswordWarningVisibilityCommand extends ViewCommand<SignUpView> {
        public final boolean isPasswordVisible;

        updatePasswordWarningVisibilityCommand(boolean isPasswordVisible) {
            super("updatePasswordWarningVisibility", OneExecutionStateStrategy.class);
            this.isPasswordVisible = isPasswordVisible;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updatePasswordWarningVisibility(isPasswordVisible);
        }
    }

    /**
     * A primitive boolean field copies the value at construction, so later calls cannot change a
     * command that is already queued.
     */
    public class updateRegisterButtonEnablingCommand extends ViewCommand<SignUpView> {
        public final boolean enableFields;

        updateRegisterButtonEnablingCommand(boolean enableFields) {
            super("updateRegisterButtonEnabling", OneExecutionStateStrategy.class);
            this.enableFields = enableFields;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updateRegisterButtonEnabling(enableFields);
        }
    }

    public class initSsoCommand extends ViewCommand<SignUpView> {
        initSsoCommand() {
            // AddToEndSingleStrategy drops any earlier queued initSsoCommand and appends this one.
            // Nothing removes it after it runs.
            super("initSSO", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.initSSO();
        }
    }

    public class showSyncKeysAndIdentitiesScreenCommand extends ViewCommand<SignUpView> {
        showSyncKeysAndIdentitiesScreenCommand() {
            super("showSyncKeysAndIdentitiesScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showSyncKeysAndIdentitiesScreen();
        }
    }

    public class tryToAuthenticateWithGoogleCommand extends ViewCommand<SignUpView> {
        tryToAuthenticateWithGoogleCommand() {
            super("tryToAuthenticateWithGoogle", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.tryToAuthenticateWithGoogle();
        }
    }

    public class makeGoogleClientSignedOutCommand extends ViewCommand<SignUpView> {
        makeGoogleClientSignedOutCommand() {
            super("makeGoogleClientSignedOut", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.makeGoogleClientSignedOut();
        }
    }

    public class updateHibpCheckingProgressVisibilityCommand extends ViewCommand<SignUpView> {
        public final boolean isProgressVisible;

        updateHibpCheckingProgressVisibilityCommand(boolean isProgressVisible) {
            super("updateHibpCheckingProgressVisibility", OneExecutionStateStrategy.class);
            this.isProgressVisible = isProgressVisible;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updateHibpCheckingProgressVisibility(isProgressVisible);
        }
    }

    public class initViewCommand extends ViewCommand<SignUpView> {
        initViewCommand() {
            // This is replayed on every attach, as with initSsoCommand, and at most one instance
            // is ever queued.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.initView();
        }
    }

    /**
     * This is a separate class from setSecondSuggestionCommand with its own tag, so the two
     * suggestions queue independently of each other.
     */
    public class setFirstSuggestionCommand extends ViewCommand<SignUpView> {
        public final String suggestion;

        setFirstSuggestionCommand(String suggestion) {
            super("setFirstSuggestion", OneExecutionStateStrategy.class);
            this.suggestion = suggestion;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.setFirstSuggestion(suggestion);
        }
    }


    public class showNetworkErrorCommand extends ViewCommand<SignUpView> {
        showNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showNetworkError();
        }
    }


    public class updateFirstSuggestionVisibilityCommand extends ViewCommand<SignUpView> {
        public final boolean termsChecked;

        updateFirstSuggestionVisibilityCommand(boolean termsChecked) {
            super("updateFirstSuggestionVisibility", OneExecutionStateStrategy.class);
            this.termsChecked = termsChecked;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updateFirstSuggestionVisibility(termsChecked);
        }
    }


    public class navigateUpCommand extends ViewCommand<SignUpView> {
        navigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.navigateUp();
        }
    }


    public class updateHibpButtonVisibilityCommand extends ViewCommand<SignUpView> {
        public final boolean updatePasswordVisibility;

        updateHibpButtonVisibilityCommand(boolean updatePasswordVisibility) {
            super("updateHibpButtonVisibility", OneExecutionStateStrategy.class);
            this.updatePasswordVisibility = updatePasswordVisibility;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updateHibpButtonVisibility(updatePasswordVisibility);
        }
    }


    public class showUnexpectedErrorCommand extends ViewCommand<SignUpView> {
        showUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showUnexpectedError();
        }
    }


    /**
     * Show and hide are separate classes with separate tags, so neither replaces the other in the
     * queue.
     */
    public class showProgressDialogCommand extends ViewCommand<SignUpView> {
        showProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showProgressDialog();
        }
    }


    public class hideProgressDialogCommand extends ViewCommand<SignUpView> {
        hideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.hideProgressDialog();
        }
    }

    public class showLoginScreenCommand extends ViewCommand<SignUpView> {
        public final String email;
        public final int authBlockId;

        /**
         * The constructor parameter is named "login" but is stored in authBlockId.
         */
        showLoginScreenCommand(String email, int login) {
            super("showLoginScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.authBlockId = login;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showLoginScreen(email, authBlockId);
        }
    }

    /**
     * The field json holds an int, not JSON text, and apply passes it to finishWithResult as it
     * is.
     */
    public class finishWithResultCommand extends ViewCommand<SignUpView> {
        public final int json;

        finishWithResultCommand(int json) {
            super("finishWithResult", OneExecutionStateStrategy.class);
            this.json = json;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.finishWithResult(json);
        }
    }


    public class showThrottlingErrorCommand extends ViewCommand<SignUpView> {
        public final int timeout;

        showThrottlingErrorCommand(int timeout) {
            super("showThrottlingError", OneExecutionStateStrategy.class);
            this.timeout = timeout;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showThrottlingError(timeout);
        }
    }

    public class showSingleSignOnSignUpScreenCommand extends ViewCommand<SignUpView> {
        public final String email;
        public final String token;
        public final int portal;
        public final int pinMode;

        /**
         * Parameter order here is email, token, portal, pinMode. apply uses the same order, so the
         * values round-trip unchanged.
         */
        showSingleSignOnSignUpScreenCommand(String email, String token, int portal, int pinMode) {
            super("showSingleSignOnSignUpScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.token = token;
            this.portal = portal;
            this.pinMode = pinMode;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showSingleSignOnSignUpScreen(email, token, portal, pinMode);
        }
    }


    /**
     * The text is public and final, so it can be read from the queued command before it is
     * applied.
     */
    public class showErrorSnackBarCommand extends ViewCommand<SignUpView> {
        public final String string;

        showErrorSnackBarCommand(String string) {
            super("showErrorSnackBar", OneExecutionStateStrategy.class);
            this.string = string;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showErrorSnackBar(string);
        }
    }

    public class setPasswordWarningCommand extends ViewCommand<SignUpView> {
        public final String errorMessage;

        setPasswordWarningCommand(String errorMessage) {
            super("setPasswordWarning", OneExecutionStateStrategy.class);
            this.errorMessage = errorMessage;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.setPasswordWarning(errorMessage);
        }
    }

    public class showHibpCheckingSuggestionCommand extends ViewCommand<SignUpView> {
        showHibpCheckingSuggestionCommand() {
            super("showHibpCheckingSuggestion", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showHibpCheckingSuggestion();
        }
    }


    public class updateInputFieldsEnablingCommand extends ViewCommand<SignUpView> {
        public final boolean isEnabled;

        updateInputFieldsEnablingCommand(boolean isEnabled) {
            super("updateInputFieldsEnabling", OneExecutionStateStrategy.class);
            this.isEnabled = isEnabled;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updateInputFieldsEnabling(isEnabled);
        }
    }

    public class showHibpCheckingErrorCommand extends ViewCommand<SignUpView> {
        showHibpCheckingErrorCommand() {
            // The tag uses the view method's spelling, showHIBPCheckingError, not the Hibp
            // spelling of the class name.
            super("showHIBPCheckingError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showHIBPCheckingError();
        }
    }

    public class updateHowDoWeKnowVisibilityCommand extends ViewCommand<SignUpView> {
        public final boolean isButtonEnabled;

        updateHowDoWeKnowVisibilityCommand(boolean isButtonEnabled) {
            super("updateHowDoWeKnowVisibility", OneExecutionStateStrategy.class);
            this.isButtonEnabled = isButtonEnabled;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.updateHowDoWeKnowVisibility(isButtonEnabled);
        }
    }

    public class showInvalidCredentialsErrorCommand extends ViewCommand<SignUpView> {
        showInvalidCredentialsErrorCommand() {
            super("showInvalidCredentialsError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showInvalidCredentialsError();
        }
    }


    /**
     * This is a separate class from showErrorSnackBarCommand, so info and error messages queue
     * side by side in call order.
     */
    public class showInfoSnackBarCommand extends ViewCommand<SignUpView> {
        public final String string;

        showInfoSnackBarCommand(String string) {
            super("showInfoSnackBar", OneExecutionStateStrategy.class);
            this.string = string;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showInfoSnackBar(string);
        }
    }

    public class showReCaptchaCommand extends ViewCommand<SignUpView> {
        showReCaptchaCommand() {
            super("showReCaptcha", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showReCaptcha();
        }
    }

    public class startGoogleSignOnProcessCommand extends ViewCommand<SignUpView> {
        public final Intent intent;

        startGoogleSignOnProcessCommand(Intent intent) {
            super("startGoogleSignOnProcess", OneExecutionStateStrategy.class);
            this.intent = intent;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.startGoogleSignOnProcess(intent);
        }
    }

    public class makeFirebaseAuthManagerSignedOutCommand extends ViewCommand<SignUpView> {
        makeFirebaseAuthManagerSignedOutCommand() {
            super("makeFirebaseAuthManagerSignedOut", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.makeFirebaseAuthManagerSignedOut();
        }
    }

    public class showAuthBlockedDialogCommand extends ViewCommand<SignUpView> {
        /**
         * Integer rather than int, so a null given to showAuthBlockedDialog survives until apply.
         */
        public final Integer seconds;

        showAuthBlockedDialogCommand(Integer seconds) {
            super("showAuthBlockedDialog", OneExecutionStateStrategy.class);
            this.seconds = seconds;
        }

        @Override
        public void apply(SignUpView mvpView) {
            mvpView.showAuthBlockedDialog(seconds);
        }
    }
}
