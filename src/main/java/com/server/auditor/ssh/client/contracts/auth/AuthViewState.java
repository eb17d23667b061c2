/*
 * Keeps the Moxy view state for the sign-in screen. Each AuthView call made by the presenter is
 * wrapped in a command object, recorded in the inherited viewCommands queue, forwarded to each
 * view in the inherited views collection, and then reported back to the queue. The strategy given
 * to each command decides what the queue keeps. OneExecution commands wait only until some view
 * has run them. initView and initSSO use AddToEndSingle and stay queued, so a view that attaches
 * later, such as after recreation, has them replayed. The inner command classes carry the call
 * arguments, so the queue can repeat a call without the presenter.
 */
package com.server.auditor.ssh.client.contracts.auth;

import android.content.Intent;

import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * Implements AuthView itself so a presenter can call it like a view. Every override follows the
 * same four steps and differs only in the command it builds.
 */
public class AuthViewState extends MvpViewState<AuthView> implements AuthView {
    /**
     * In the pattern all overrides share, a call made with no view attached is queued by
     * beforeApply and the method returns, which leaves it for replay on the next attach. With one
     * or more views attached, each view receives the call, and afterApply then lets the strategy
     * drop a one-shot command.
     */
    @Override
    public void updateEmailField(String email) {
        UpdateEmailFieldCommand command = new UpdateEmailFieldCommand(email);
        // beforeApply must run before the view check; otherwise a call made while detached would
        // be lost instead of replayed.
        viewCommands.beforeApply(command);
        // Returning here skips afterApply, and that is what keeps a one-shot command in the queue
        // for the next view.
        if (hasNotView()) {
            return;
        }
        // If a view throws partway through this loop, afterApply is never reached and the command
        // stays queued, so it is sent again on the next attach.
        for (AuthView view : views) {
            view.updateEmailField(email);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Because the command is one-shot, two calls made while detached are both queued, and on
     * attach the view opens the dialog twice, once per email.
     */
    @Override
    public void showResetPasswordDialog(String email) {
        ShowResetPasswordDialogCommand command = new ShowResetPasswordDialogCommand(email);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }

        for (AuthView view : views) {
            view.showResetPasswordDialog(email);
        }
        viewCommands.afterApply(command);
    }

    /**
     * All four arguments are stored in the command, so a replay after attach opens the sign-in
     * screen with the same email, team, request code and master-password flag as the original
     * call.
     */
    @Override
    public void showSingleSignOnSignInScreen(String email, String team, int requestCode, boolean isAuthByMasterPassword) {
        ShowSingleSignOnSignInScreenCommand command = new ShowSingleSignOnSignInScreenCommand(email, team, requestCode, isAuthByMasterPassword);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showSingleSignOnSignInScreen(email, team, requestCode, isAuthByMasterPassword);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Whatever string the presenter passes reaches the view unchanged through the command's
     * message field, whether it is delivered at once or replayed.
     */
    @Override
    public void showEmailFieldError(String message) {
        ShowEmailFieldErrorCommand command = new ShowEmailFieldErrorCommand(message);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showEmailFieldError(message);
        }
        viewCommands.afterApply(command);
    }

    /**
     * This call has no arguments. If it is queued while detached, it reaches the first view to
     * attach and is then removed.
     */
    @Override
    public void tryToAuthenticateWithApple() {
        TryToAuthenticateWithAppleCommand command = new TryToAuthenticateWithAppleCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.tryToAuthenticateWithApple();
        }
        viewCommands.afterApply(command);
    }

    /**
     * InitSsoCommand uses AddToEndSingleStrategy, so a new call replaces any InitSsoCommand
     * already queued. Because that strategy does nothing in afterApply, the command stays queued
     * after delivery and is replayed to each later view.
     */
    @Override
    public void initSSO() {
        InitSsoCommand command = new InitSsoCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.initSSO();
        }
        viewCommands.afterApply(command);
    }


    @Override
    public void tryToAuthenticateWithGoogle() {
        TryToAuthenticateWithGoogleCommand command = new TryToAuthenticateWithGoogleCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.tryToAuthenticateWithGoogle();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Queued one-shot calls replay in the order they were made. For example,
     * makeGoogleClientSignedOut followed by tryToAuthenticateWithGoogle reaches a newly attached
     * view in that same order.
     */
    @Override
    public void makeGoogleClientSignedOut() {
        MakeGoogleClientSignedOutCommand command = new MakeGoogleClientSignedOutCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.makeGoogleClientSignedOut();
        }
        viewCommands.afterApply(command);
    }

    /**
     * initView is declared by AuthBaseView rather than AuthView. Like initSSO it is
     * AddToEndSingle, so every view that attaches runs it again, while later calls only replace
     * the queued copy.
     */
    @Override
    public void initView() {
        InitViewCommand command = new InitViewCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.initView();
        }
        viewCommands.afterApply(command);
    }

    /**
     * An error raised while no view is attached is shown once, by the first view to attach, and
     * not again after that view is recreated.
     */
    @Override
    public void showNetworkError() {
        ShowNetworkErrorCommand command = new ShowNetworkErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showNetworkError();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Unlike initView, navigateUp is one-shot, so a view recreated after it already handled the
     * call is not sent up a second time.
     */
    @Override
    public void navigateUp() {
        NavigateUpCommand command = new NavigateUpCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.navigateUp();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showUnexpectedError() {
        ShowUnexpectedErrorCommand command = new ShowUnexpectedErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showUnexpectedError();
        }
        viewCommands.afterApply(command);
    }

    /**
     * The command keeps the AuthResponseModel reference passed in, so any changes made to that
     * object before delivery are what the view sees.
     */
    @Override
    public void showTeamRequestSetupScreen(AuthResponseModel authResponseModel) {
        ShowTeamRequestSetupScreenCommand command = new ShowTeamRequestSetupScreenCommand(authResponseModel);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showTeamRequestSetupScreen(authResponseModel);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Show and hide are separate one-shot commands. If show and then hide are called while
     * detached, both replay in that order on attach and the dialog ends hidden. If only show is
     * called, the view stays in the shown state until the presenter sends hide.
     */
    @Override
    public void showProgressDialog() {
        ShowProgressDialogCommand command = new ShowProgressDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showProgressDialog();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void hideProgressDialog() {
        HideProgressDialogCommand command = new HideProgressDialogCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.hideProgressDialog();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showRequireTwoFactorVerificationScreen(String email, String masterPassword) {
        ShowRequireTwoFactorVerificationScreenCommand command = new ShowRequireTwoFactorVerificationScreenCommand(email, masterPassword);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showRequireTwoFactorVerificationScreen(email, masterPassword);
        }
        viewCommands.afterApply(command);
    }

    /**
     * The seconds value is fixed at call time. For example, a call with 30 made while detached
     * still shows 30 when a view attaches later, however much time has passed.
     */
    @Override
    public void showThrottlingError(int seconds) {
        ShowThrottlingErrorCommand command = new ShowThrottlingErrorCommand(seconds);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showThrottlingError(seconds);
        }
        viewCommands.afterApply(command);
    }

    /**
     * The fourth value, signUpMode here, is stored in the command's signUpOfferType field and
     * reaches the view unchanged.
     */
    @Override
    public void showSingleSignOnSignUpScreen(String email, String organization, int requestCode, int signUpMode) {
        ShowSingleSignOnSignUpScreenCommand command = new ShowSingleSignOnSignUpScreenCommand(email, organization, requestCode, signUpMode);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showSingleSignOnSignUpScreen(email, organization, requestCode, signUpMode);
        }
        viewCommands.afterApply(command);
    }

    /**
     * days is a boxed Integer that may be null. It is stored and forwarded without unboxing, so a
     * null reaches the view as null.
     */
    @Override
    public void showLoginBlockedDialog(Integer days) {
        ShowLoginBlockedDialogCommand command = new ShowLoginBlockedDialogCommand(days);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showLoginBlockedDialog(days);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showErrorSnackBar(String message) {
        ShowErrorSnackBarCommand command = new ShowErrorSnackBarCommand(message);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showErrorSnackBar(message);
        }
        viewCommands.afterApply(command);
    }

    /**
     * If this is called while detached, the first view to attach receives it. A view attached
     * after that delivery does not receive it.
     */
    @Override
    public void finishWithSuccess() {
        FinishWithSuccessCommand command = new FinishWithSuccessCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.finishWithSuccess();
        }
        viewCommands.afterApply(command);
    }

    /**
     * The string is stored in the command's title field and passed back to showKeyGenerationError
     * unchanged.
     */
    @Override
    public void showKeyGenerationError(String message) {
        ShowKeyGenerationErrorCommand command = new ShowKeyGenerationErrorCommand(message);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showKeyGenerationError(message);
        }
        viewCommands.afterApply(command);
    }

    /**
     * Each call is queued separately rather than merged. For example, false and then true sent
     * while detached replay in that order and leave the fields enabled, and the view gets both
     * values, not only the last one.
     */
    @Override
    public void updateInputFieldsEnabling(boolean isEnabled) {
        UpdateInputFieldsEnablingCommand command = new UpdateInputFieldsEnablingCommand(isEnabled);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.updateInputFieldsEnabling(isEnabled);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showResetPasswordLinkSuccessfullySent() {
        ShowResetPasswordLinkSuccessfullySentCommand command = new ShowResetPasswordLinkSuccessfullySentCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showResetPasswordLinkSuccessfullySent();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showInvalidCredentialsError() {
        ShowInvalidCredentialsErrorCommand command = new ShowInvalidCredentialsErrorCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showInvalidCredentialsError();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showInfoSnackBar(String message) {
        ShowInfoSnackBarCommand command = new ShowInfoSnackBarCommand(message);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showInfoSnackBar(message);
        }
        viewCommands.afterApply(command);
    }

    /**
     * The command holds the Intent reference until it is delivered, so a view that attaches after
     * recreation still receives the same sign-in Intent, once.
     */
    @Override
    public void startGoogleSignOnProcess(Intent signInIntent) {
        StartGoogleSignOnProcessCommand command = new StartGoogleSignOnProcessCommand(signInIntent);
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.startGoogleSignOnProcess(signInIntent);
        }
        viewCommands.afterApply(command);
    }

    /**
     * As with the Google sign-out, this call is delivered once in the order it was made relative
     * to the other queued commands.
     */
    @Override
    public void makeFirebaseAuthManagerSignedOut() {
        MakeFirebaseAuthManagerSignedOutCommand command = new MakeFirebaseAuthManagerSignedOutCommand();
        viewCommands.beforeApply(command);
        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.makeFirebaseAuthManagerSignedOut();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Each inner command passes its method name as the tag and its strategy class to ViewCommand,
     * and keeps the call's arguments in final fields. Its apply method calls that one AuthView
     * method again. apply is what the queue runs when it replays a command to a newly attached
     * view.
     */
    public class ShowResetPasswordLinkSuccessfullySentCommand extends ViewCommand<AuthView> {
        ShowResetPasswordLinkSuccessfullySentCommand() {
            super("showResetPasswordLinkSuccessfullySent", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showResetPasswordLinkSuccessfullySent();
        }
    }

    public class ShowInfoSnackBarCommand extends ViewCommand<AuthView> {
        public final String message;

        ShowInfoSnackBarCommand(String message) {
            super("showInfoSnackBar", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showInfoSnackBar(message);
        }
    }

    public class ShowInvalidCredentialsErrorCommand extends ViewCommand<AuthView> {

        ShowInvalidCredentialsErrorCommand() {
            super("showInvalidCredentialsError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showInvalidCredentialsError();
        }
    }

    /**
     * The email and master password stay in public final fields for as long as the command is
     * queued, which lasts until some view has run it.
     */
    public class ShowRequireTwoFactorVerificationScreenCommand extends ViewCommand<AuthView> {
        public final String email;

        public final String masterPassword;

        ShowRequireTwoFactorVerificationScreenCommand(String email, String masterPassword) {
            super("showRequireTwoFactorVerificationScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.masterPassword = masterPassword;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showRequireTwoFactorVerificationScreen(email, masterPassword);
        }
    }

    public class UpdateInputFieldsEnablingCommand extends ViewCommand<AuthView> {
        public final boolean enabled;

        UpdateInputFieldsEnablingCommand(boolean enabled) {
            super("updateInputFieldsEnabling", OneExecutionStateStrategy.class);
            this.enabled = enabled;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.updateInputFieldsEnabling(enabled);
        }
    }

    public class FinishWithSuccessCommand extends ViewCommand<AuthView> {

        FinishWithSuccessCommand() {
            super("finishWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.finishWithSuccess();
        }
    }

    public class ShowTeamRequestSetupScreenCommand extends ViewCommand<AuthView> {
        public final AuthResponseModel authResponseModel;

        ShowTeamRequestSetupScreenCommand(AuthResponseModel authResponseModel) {
            super("showTeamRequestSetupScreen", OneExecutionStateStrategy.class);
            this.authResponseModel = authResponseModel;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showTeamRequestSetupScreen(authResponseModel);
        }
    }

    public class ShowThrottlingErrorCommand extends ViewCommand<AuthView> {
        public final int seconds;

        ShowThrottlingErrorCommand(int seconds) {
            super("showThrottlingError", OneExecutionStateStrategy.class);
            this.seconds = seconds;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showThrottlingError(seconds);
        }
    }

    /**
     * The fields are final and set only in the constructor, so a replay always uses the values of
     * the original call.
     */
    public class ShowSingleSignOnSignInScreenCommand extends ViewCommand<AuthView> {

        public final String email;

        public final String team;
        public final int requestCode;
        public final boolean isAuthByMasterPassword;

        ShowSingleSignOnSignInScreenCommand(String email, String team,
                                            int requestCode,
                                            boolean isAuthByMasterPassword) {
            super("showSingleSignOnSignInScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.team = team;
            this.requestCode = requestCode;
            this.isAuthByMasterPassword = isAuthByMasterPassword;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showSingleSignOnSignInScreen(email, team, requestCode, isAuthByMasterPassword);
        }
    }

    /**
     * apply passes the values in the order email, organization, requestCode, signUpOfferType,
     * which matches the parameter order AuthView declares.
     */
    public class ShowSingleSignOnSignUpScreenCommand extends ViewCommand<AuthView> {
        public final String email;

        public final String organization;
        public final int requestCode;
        public final int signUpOfferType;

        ShowSingleSignOnSignUpScreenCommand(String email, String organization,
                                            int requestCode, int signUpOfferType) {
            super("showSingleSignOnSignUpScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.organization = organization;
            this.requestCode = requestCode;
            this.signUpOfferType = signUpOfferType;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showSingleSignOnSignUpScreen(email, organization, requestCode,
                    signUpOfferType);
        }
    }

    public class ShowEmailFieldErrorCommand extends ViewCommand<AuthView> {
        public final String message;

        ShowEmailFieldErrorCommand(String message) {
            super("showEmailFieldError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showEmailFieldError(message);
        }
    }

    public class ShowKeyGenerationErrorCommand extends ViewCommand<AuthView> {
        public final String title;

        ShowKeyGenerationErrorCommand(String title) {
            super("showKeyGenerationError", OneExecutionStateStrategy.class);
            this.title = title;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showKeyGenerationError(title);
        }
    }

    public class ShowLoginBlockedDialogCommand extends ViewCommand<AuthView> {
        public final Integer days;

        ShowLoginBlockedDialogCommand(Integer days) {
            super("showLoginBlockedDialog", OneExecutionStateStrategy.class);
            this.days = days;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showLoginBlockedDialog(days);
        }
    }

    public class MakeGoogleClientSignedOutCommand extends ViewCommand<AuthView> {
        MakeGoogleClientSignedOutCommand() {
            super("makeGoogleClientSignedOut", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.makeGoogleClientSignedOut();
        }
    }

    public class MakeFirebaseAuthManagerSignedOutCommand extends ViewCommand<AuthView> {
        MakeFirebaseAuthManagerSignedOutCommand() {
            super("makeFirebaseAuthManagerSignedOut", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.makeFirebaseAuthManagerSignedOut();
        }
    }

    public class StartGoogleSignOnProcessCommand extends ViewCommand<AuthView> {
        public final Intent signInIntent;

        StartGoogleSignOnProcessCommand(Intent signInIntent) {
            super("startGoogleSignOnProcess", OneExecutionStateStrategy.class);
            this.signInIntent = signInIntent;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.startGoogleSignOnProcess(signInIntent);
        }
    }

    public class ShowUnexpectedErrorCommand extends ViewCommand<AuthView> {

        ShowUnexpectedErrorCommand() {
            super("showUnexpectedError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showUnexpectedError();
        }
    }

    public class ShowProgressDialogCommand extends ViewCommand<AuthView> {

        ShowProgressDialogCommand() {
            super("showProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showProgressDialog();
        }
    }

    public class HideProgressDialogCommand extends ViewCommand<AuthView> {

        HideProgressDialogCommand() {
            super("hideProgressDialog", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.hideProgressDialog();
        }
    }

    public class ShowNetworkErrorCommand extends ViewCommand<AuthView> {

        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showNetworkError();
        }
    }

    /**
     * AddToEndSingleStrategy is what lets this command survive delivery. With OneExecution, a
     * recreated view would not be initialised by replay.
     */
    public class InitViewCommand extends ViewCommand<AuthView> {

        InitViewCommand() {
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.initView();
        }
    }

    /**
     * InitSsoCommand shares its strategy with InitViewCommand. These two are the only commands in
     * this class that stay queued after a view has run them.
     */
    public class InitSsoCommand extends ViewCommand<AuthView> {

        InitSsoCommand() {
            super("initSSO", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.initSSO();
        }
    }

    public class NavigateUpCommand extends ViewCommand<AuthView> {

        NavigateUpCommand() {
            super("navigateUp", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.navigateUp();
        }
    }

    public class ShowErrorSnackBarCommand extends ViewCommand<AuthView> {
        public final String message;

        ShowErrorSnackBarCommand(String message) {
            super("showErrorSnackBar", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showErrorSnackBar(message);
        }
    }

    public class TryToAuthenticateWithAppleCommand extends ViewCommand<AuthView> {

        TryToAuthenticateWithAppleCommand() {
            super("tryToAuthenticateWithApple", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.tryToAuthenticateWithApple();
        }
    }

    public class TryToAuthenticateWithGoogleCommand extends ViewCommand<AuthView> {

        TryToAuthenticateWithGoogleCommand() {
            super("tryToAuthenticateWithGoogle", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.tryToAuthenticateWithGoogle();
        }
    }

    public class ShowResetPasswordDialogCommand extends ViewCommand<AuthView> {
        public final String email;

        ShowResetPasswordDialogCommand(String email) {
            super("showResetPasswordDialog", OneExecutionStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showResetPasswordDialog(email);
        }
    }

    /**
     * A view that attaches after this command was delivered does not get this email unless
     * updateEmailField is called again.
     */
    public class UpdateEmailFieldCommand extends ViewCommand<AuthView> {
        public final String email;

        UpdateEmailFieldCommand(String email) {
            super("updateEmailField", OneExecutionStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.updateEmailField(email);
        }
    }
}
