/*
 * Implements SignInView as a Moxy view state: the presenter calls these methods, and each call is
 * wrapped in a command, recorded in viewCommands, forwarded to every attached view and then
 * settled by its strategy. Three calls (view setup, progress dialog visibility and the learn-more
 * change) use AddToEndSingle, so only their latest command is kept for replay to views attached
 * later. Every other call uses OneExecution, so it reaches the views once and waits in the queue
 * only while no view is attached.
 */
package com.server.auditor.ssh.client.signin.view;

import android.content.Intent;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

/**
 * The views and viewCommands fields come from MvpViewState. Each method here keeps the same order:
 * beforeApply, then the hasNotView check, then the loop over views, then afterApply.
 */
public class SignInViewState extends MvpViewState<SignInView> implements SignInView {

    @Override
    public void initViews() {
        InitViewsCommand initViewsCommand = new InitViewsCommand();
        // beforeApply runs before the view check so the command is queued even with no view
        // attached; under AddToEndSingle it first drops an earlier initViews command, so only one
        // is replayed.
        this.viewCommands.beforeApply(initViewsCommand);

        // With no view attached the method returns before afterApply, leaving the command queued
        // until a view attaches.
        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.initViews();
        }
        // afterApply does not remove an AddToEndSingle command, so a view attached later still
        // receives initViews.
        this.viewCommands.afterApply(initViewsCommand);
    }

    @Override
    public void updateProgressDialogVisibility(boolean visible) {
        // Only the newest flag survives: calling with true and then false leaves one command
        // holding false, so a newly attached view receives false and not a stale true.
        UpdateProgressDialogVisibilityCommand updateProgressDialogVisibilityCommand = new UpdateProgressDialogVisibilityCommand(visible);
        this.viewCommands.beforeApply(updateProgressDialogVisibilityCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.updateProgressDialogVisibility(visible);
        }
        this.viewCommands.afterApply(updateProgressDialogVisibilityCommand);
    }

    @Override
    public void changeLearnMoreToContinue() {
        // Because this command is kept for replay, a view that attaches again gets the change
        // reapplied without the presenter repeating the call.
        ChangeLearnMoreToContinueCommand changeLearnMoreToContinueCommand
                = new ChangeLearnMoreToContinueCommand();
        this.viewCommands.beforeApply(changeLearnMoreToContinueCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.changeLearnMoreToContinue();
        }
        this.viewCommands.afterApply(changeLearnMoreToContinueCommand);
    }
    @Override
    public void showLoginScreen() {
        ShowLoginScreenCommand showLoginScreenCommand
                = new ShowLoginScreenCommand();
        // One-shot: the command is queued, run on each attached view and then removed by
        // afterApply, so the login screen is not opened again when a view re-attaches.
        this.viewCommands.beforeApply(showLoginScreenCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.showLoginScreen();
        }
        this.viewCommands.afterApply(showLoginScreenCommand);
    }

    @Override
    public void performFirebaseAuthManagerSignOut() {
        // Sign-out requests are one-shot like navigation; if one is issued while no view is
        // attached, it waits in the queue and runs once on the next attach.
        PerformFirebaseSignOutCommand performFirebaseSignOutCommand
                = new PerformFirebaseSignOutCommand();
        this.viewCommands.beforeApply(performFirebaseSignOutCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.performFirebaseAuthManagerSignOut();
        }
        this.viewCommands.afterApply(performFirebaseSignOutCommand);
    }

    @Override
    public void performGoogleClientSignOut() {
        PerformGoogleSignOutCommand performGoogleSignOutCommand
                = new PerformGoogleSignOutCommand();
        this.viewCommands.beforeApply(performGoogleSignOutCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.performGoogleClientSignOut();
        }
        this.viewCommands.afterApply(performGoogleSignOutCommand);
    }

    @Override
    public void showSsoSignUpScreen(String userEmail,
                                    String idToken,
                                    int provider) {
        // The provider is carried in the command's requestCode field and handed back as the third
        // argument, so the view receives the value unchanged.
        ShowSsoSignUpScreenCommand showSsoSignInCommand
                = new ShowSsoSignUpScreenCommand(userEmail, idToken, provider);
        this.viewCommands.beforeApply(showSsoSignInCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.showSsoSignUpScreen(userEmail, idToken, provider);
        }
        this.viewCommands.afterApply(showSsoSignInCommand);
    }

    @Override
    public void showSignUpScreen() {
        ShowSignUpScreenCommand showEmailSignUpActivityCommand
                = new ShowSignUpScreenCommand();
        this.viewCommands.beforeApply(showEmailSignUpActivityCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.showSignUpScreen();
        }
        this.viewCommands.afterApply(showEmailSignUpActivityCommand);
    }

    @Override
    public void authenticateWithApple() {
        AuthenticateWithAppleCommand authenticateWithAppleCommand
                = new AuthenticateWithAppleCommand();
        this.viewCommands.beforeApply(authenticateWithAppleCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.authenticateWithApple();
        }
        this.viewCommands.afterApply(authenticateWithAppleCommand);
    }

    @Override
    public void authenticateWithGoogle() {
        // Started once per call; a view that re-attaches does not start Google authentication a
        // second time.
        AuthenticateWithGoogleCommand authenticateWithGoogleCommand
                = new AuthenticateWithGoogleCommand();
        this.viewCommands.beforeApply(authenticateWithGoogleCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.authenticateWithGoogle();
        }
        this.viewCommands.afterApply(authenticateWithGoogleCommand);
    }
    @Override
    public void showSsoSignInScreen(String userEmail, String idToken,
                                    int provider, boolean newUser) {
        // The second argument is stored as idToken and the provider as requestCode; apply passes
        // all four back in the original order, so only the field names differ from these
        // parameters.
        ShowSsoSignInScreenCommand
                showSsoSignInCommand = new ShowSsoSignInScreenCommand(
                userEmail,
                        idToken,
                        provider,
                        newUser
        );
        this.viewCommands.beforeApply(showSsoSignInCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.showSsoSignInScreen(userEmail, idToken, provider, newUser);
        }
        this.viewCommands.afterApply(showSsoSignInCommand);
    }

    @Override
    public void finishNotInitiated() {
        FinishNotInitiatedCommand finishNotInitiatedCommand =
                new FinishNotInitiatedCommand();
        this.viewCommands.beforeApply(finishNotInitiatedCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.finishNotInitiated();
        }
        this.viewCommands.afterApply(finishNotInitiatedCommand);
    }

    @Override
    public void finishWithCancel() {
        FinishWithCancelCommand finishWithCancelCommand =
                new FinishWithCancelCommand();
        this.viewCommands.beforeApply(finishWithCancelCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.finishWithCancel();
        }
        this.viewCommands.afterApply(finishWithCancelCommand);
    }

    @Override
    public void startGoogleSignOnProcess(Intent signInIntent) {
        // The command keeps the Intent reference it is given, and while no view is attached it
        // stays queued with that reference until it is delivered once.
        StartGoogleSignOnProcessCommand startGoogleSignOnProcessCommand =
                new StartGoogleSignOnProcessCommand(signInIntent);
        this.viewCommands.beforeApply(startGoogleSignOnProcessCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.startGoogleSignOnProcess(signInIntent);
        }
        this.viewCommands.afterApply(startGoogleSignOnProcessCommand);
    }

    @Override
    public void showInfoSnackBar(String message) {
        // A message sent while no view is attached is shown once when a view attaches, and is then
        // dropped instead of being shown again.
        ShowInfoSnackBarCommand showInfoSnackBarCommand =
                new ShowInfoSnackBarCommand(message);
        this.viewCommands.beforeApply(showInfoSnackBarCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.showInfoSnackBar(message);
        }
        this.viewCommands.afterApply(showInfoSnackBarCommand);
    }

    @Override
    public void finishByRequest(Intent data) {
        FinishByRequestCommand finishNotInitiatedCommand =
                new FinishByRequestCommand(data);
        this.viewCommands.beforeApply(finishNotInitiatedCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.finishByRequest(data);
        }
        this.viewCommands.afterApply(finishNotInitiatedCommand);
    }

    @Override
    public void selectSlide(int position) {
        // Slide selection is one-shot: after selectSlide(2) is delivered the command is removed,
        // so a view attached later does not receive position 2 again.
        SelectSlideCommand selectSlideCommand =
                new SelectSlideCommand(position);
        this.viewCommands.beforeApply(selectSlideCommand);

        if (hasNotView()) {
            return;
        }

        for (SignInView currentView : this.views) {
            currentView.selectSlide(position);
        }
        this.viewCommands.afterApply(selectSlideCommand);
    }

    /**
     * Each command copies the call's arguments into final fields and replays them through apply.
     * The constructor's string is the command's tag and the class argument chooses the strategy.
     */
    public class SelectSlideCommand extends ViewCommand<SignInView> {
        public final int slideIndex;

        SelectSlideCommand(int slideIndex) {
            super("selectSlide", OneExecutionStateStrategy.class);
            this.slideIndex = slideIndex;
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.selectSlide(slideIndex);
        }
    }

    public class FinishByRequestCommand extends ViewCommand<SignInView> {
        public final Intent intent;

        FinishByRequestCommand(Intent intent) {
            super("finishByRequest", OneExecutionStateStrategy.class);
            this.intent = intent;
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.finishByRequest(intent);
        }
    }

    /**
     * This class, not the interface annotation, builds the command, so changing the strategy here
     * changes replay behaviour even if SignInView stays the same.
     */
    public class ChangeLearnMoreToContinueCommand extends ViewCommand<SignInView> {
        ChangeLearnMoreToContinueCommand() {
            super("changeLearnMoreToContinue", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.changeLearnMoreToContinue();
        }
    }

    public class FinishNotInitiatedCommand
            extends ViewCommand<SignInView> {
        FinishNotInitiatedCommand() {
            super("finishNotInitiated", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.finishNotInitiated();
        }
    }

    public class FinishWithCancelCommand
            extends ViewCommand<SignInView> {
        FinishWithCancelCommand() {
            super("finishWithCancel", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.finishWithCancel();
        }
    }

    public class StartGoogleSignOnProcessCommand
            extends ViewCommand<SignInView> {
        public final Intent intent;

        StartGoogleSignOnProcessCommand(
                Intent intent) {
            super("startGoogleSignOnProcess", OneExecutionStateStrategy.class);
            this.intent = intent;
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.startGoogleSignOnProcess(intent);
        }
    }

    public class PerformGoogleSignOutCommand
            extends ViewCommand<SignInView> {
        PerformGoogleSignOutCommand() {
            super("performGoogleClientSignOut", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.performGoogleClientSignOut();
        }
    }

    public class PerformFirebaseSignOutCommand
            extends ViewCommand<SignInView> {
        PerformFirebaseSignOutCommand() {
            super("performFirebaseAuthManagerSignOut", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.performFirebaseAuthManagerSignOut();
        }
    }

    public class ShowLoginScreenCommand
            extends ViewCommand<SignInView> {
        ShowLoginScreenCommand() {
            super("showLoginScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.showLoginScreen();
        }
    }

    public class ShowSsoSignInScreenCommand
            extends ViewCommand<SignInView> {
        public final String email;
        public final String idToken;
        public final int requestCode;
        public final boolean isNewAccount;

        ShowSsoSignInScreenCommand(String email,
                                   String idToken, int requestCode, boolean isNewAccount) {
            super("showSSOSignInScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.idToken = idToken;
            this.requestCode = requestCode;
            this.isNewAccount = isNewAccount;
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.showSsoSignInScreen(email, idToken, requestCode, isNewAccount);
        }
    }

    /**
     * requestCode holds whatever the caller passed as the third argument, which
     * SignInViewState.showSsoSignUpScreen names provider.
     */
    public class ShowSsoSignUpScreenCommand
            extends ViewCommand<SignInView> {
        public final String email;
        public final String idToken;
        public final int requestCode;

        ShowSsoSignUpScreenCommand(String email,
                                   String idToken, int requestCode) {
            super("showSSOSignUpScreen", OneExecutionStateStrategy.class);
            this.email = email;
            this.idToken = idToken;
            this.requestCode = requestCode;
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.showSsoSignUpScreen(email, idToken, requestCode);
        }
    }

    public class ShowInfoSnackBarCommand
            extends ViewCommand<SignInView> {
        public final String message;

        ShowInfoSnackBarCommand(String message) {
            super("showInfoSnackBar", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.showInfoSnackBar(message);
        }
    }

    public class AuthenticateWithGoogleCommand
            extends ViewCommand<SignInView> {
        AuthenticateWithGoogleCommand() {
            super("authenticateWithGoogle", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.authenticateWithGoogle();
        }
    }

    public class AuthenticateWithAppleCommand
            extends ViewCommand<SignInView> {
        AuthenticateWithAppleCommand() {
            super("authenticateWithApple", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.authenticateWithApple();
        }
    }

    public class ShowSignUpScreenCommand
            extends ViewCommand<SignInView> {
        ShowSignUpScreenCommand() {
            super("showSignUpScreen", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.showSignUpScreen();
        }
    }

    /**
     * As an inner, non-static class, every command keeps a reference to the SignInViewState that
     * created it for as long as the command stays queued.
     */
    public class InitViewsCommand
            extends ViewCommand<SignInView> {
        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.initViews();
        }
    }

    /**
     * visible is final, so a replayed command always reports the value from the call that created
     * it; a later call replaces the whole command rather than changing this field.
     */
    public class UpdateProgressDialogVisibilityCommand
            extends ViewCommand<SignInView> {
        public final boolean visible;

        UpdateProgressDialogVisibilityCommand(boolean visible) {
            super("updateProgressDialogVisibility", AddToEndSingleStrategy.class);
            this.visible = visible;
        }

        @Override
        public void apply(SignInView mvpView) {
            mvpView.updateProgressDialogVisibility(visible);
        }
    }
}
