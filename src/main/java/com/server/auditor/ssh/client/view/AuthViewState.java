/*
 * Moxy view state that sits between an auth presenter and its attached AuthView instances,
 * implementing the same interface so the presenter calls it as if it were the view. Every method
 * follows one pattern: wrap the call and its arguments in a ViewCommand, pass it to
 * viewCommands.beforeApply so its strategy can queue it, stop if no view is attached, otherwise
 * forward the call to each attached view and then let afterApply settle the queue. Queued commands
 * are replayed through their apply methods when a view attaches, so calls made while the view is
 * absent are not lost.
 */
package com.server.auditor.ssh.client.view;

import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class AuthViewState extends MvpViewState<AuthView> implements AuthView {

    @Override
    public void showInvalidPasswordError() {
        InvalidPasswordErrorCommand command = new InvalidPasswordErrorCommand();
        // beforeApply runs before the attach check so the command is recorded even when no view is
        // present; with OneExecutionStateStrategy it waits in the queue until the next attach.
        viewCommands.beforeApply(command);

        // With no view attached there is nothing to call now; returning here skips afterApply,
        // which leaves the command queued for replay.
        if (hasNotView()) {
            return;
        }
        // Several views can be attached at once, and each receives the call in iteration order.
        for (AuthView view : views) {
            view.showInvalidPasswordError();
        }
        // afterApply lets the one-shot strategy drop the delivered command, so the next attach
        // does not show the error again.
        viewCommands.afterApply(command);
    }

    @Override
    public void updateEmailField(String email) {
        // The email is captured in the command so a later replay delivers the same value.
        UpdateEmailFieldCommand command = new UpdateEmailFieldCommand(email);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.updateEmailField(email);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void prepareViewForSso() {
        PrepareViewForSsoCommand command = new PrepareViewForSsoCommand();
        // This command uses AddToEndSingleStrategy, so beforeApply removes any earlier queued
        // command with the same tag and adds this one at the end. It is not removed after
        // delivery, unlike the one-shot commands, so every later attach replays it.
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.prepareViewForSso();
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showUserScheduledToDeleteDialog(String userEmail) {
        ShowUserScheduledToDeleteDialogCommand command = new ShowUserScheduledToDeleteDialogCommand(userEmail);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showUserScheduledToDeleteDialog(userEmail);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void showLoginIsBlocked(Integer blockedMinutes) {
        // blockedMinutes is carried as a boxed Integer in the command and is passed unchanged to
        // each view.
        ShowLoginIsBlockedCommand command = new ShowLoginIsBlockedCommand(blockedMinutes);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showLoginIsBlocked(blockedMinutes);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void initView() {
        // initView is not declared in AuthView itself but inherited from its parent interface.
        // Like the SSO setup it uses AddToEndSingleStrategy, so only the latest call stays queued
        // and it is replayed on each attach.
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
        // Show and hide are separate one-shot commands. A hide issued while no view is attached
        // waits behind the earlier show, and both replay in that order on attach, leaving the
        // dialog hidden.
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

    @Override
    public void navigateUp() {
        // navigateUp also comes from the parent interface; being one-shot, it is not repeated when
        // a recreated view attaches.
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

    @Override
    public void showRequireTwoFactorVerificationScreen(String login, String password) {
        // Login and password are both held by the command object while it sits in the queue, which
        // happens for as long as no view is attached.
        ShowRequireTwoFactorVerificationScreenCommand command =
                new ShowRequireTwoFactorVerificationScreenCommand(login, password);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showRequireTwoFactorVerificationScreen(login, password);
        }
        viewCommands.afterApply(command);
    }

    @Override
    public void finishFlow() {
        FinishFlowCommand command = new FinishFlowCommand();
        // One-shot, so a view that attaches after delivery is not finished a second time.
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.finishFlow();
        }
        viewCommands.afterApply(command);
    }

    /**
     * Each nested command gives the ViewCommand constructor a tag and a strategy class. Its apply
     * method repeats the original call on one view, and the view state uses apply when replaying
     * queued commands to a newly attached view.
     */
    public class UpdateEmailFieldCommand extends ViewCommand<AuthView> {
        /**
         * Final, so the captured argument stays fixed for as long as the command is queued.
         */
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

    public class FinishFlowCommand extends ViewCommand<AuthView> {
        FinishFlowCommand() {
            super("finishFlow", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.finishFlow();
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

    public class InitViewCommand extends ViewCommand<AuthView> {
        InitViewCommand() {
            // AddToEndSingleStrategy matches queued commands by this tag, so a new initView
            // replaces the older entry instead of adding a second one.
            super("initView", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.initView();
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

    public class InvalidPasswordErrorCommand extends ViewCommand<AuthView> {
        InvalidPasswordErrorCommand() {
            super("showInvalidPasswordError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showInvalidPasswordError();
        }
    }

    public class ShowUserScheduledToDeleteDialogCommand extends ViewCommand<AuthView> {
        /**
         * Holds the userEmail argument under a different name and forwards it unchanged.
         */
        public final String email;

        ShowUserScheduledToDeleteDialogCommand(String email) {
            super("showUserScheduledToDeleteDialog", OneExecutionStateStrategy.class);
            this.email = email;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showUserScheduledToDeleteDialog(email);
        }
    }

    public class ShowLoginIsBlockedCommand extends ViewCommand<AuthView> {
        /**
         * Boxed like the method parameter, so it can carry null through to the view.
         */
        public final Integer blockedMinutes;

        ShowLoginIsBlockedCommand(Integer blockedMinutes) {
            super("showLoginIsBlocked", OneExecutionStateStrategy.class);
            this.blockedMinutes = blockedMinutes;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showLoginIsBlocked(blockedMinutes);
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

    public class ShowNetworkErrorCommand extends ViewCommand<AuthView> {

        ShowNetworkErrorCommand() {
            super("showNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showNetworkError();
        }
    }

    public class ShowRequireTwoFactorVerificationScreenCommand extends ViewCommand<AuthView> {
        /**
         * Called username here, while the view method names it login; the value is forwarded
         * unchanged.
         */
        public final String username;
        public final String password;

        ShowRequireTwoFactorVerificationScreenCommand(String username, String password) {
            super("showRequireTwoFactorVerificationScreen", OneExecutionStateStrategy.class);
            this.username = username;
            this.password = password;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showRequireTwoFactorVerificationScreen(username, password);
        }
    }

    public class ShowPasswordFieldErrorCommand extends ViewCommand<AuthView> {
        public final String message;

        ShowPasswordFieldErrorCommand(String message) {
            super("showPasswordFieldError", OneExecutionStateStrategy.class);
            this.message = message;
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showPasswordFieldError(message);
        }
    }

    public class PrepareViewForSsoCommand extends ViewCommand<AuthView> {

        PrepareViewForSsoCommand() {
            super("prepareViewForSSO", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.prepareViewForSso();
        }
    }

    /**
     * Declared after the command classes but follows the same queue-then-deliver pattern as the
     * earlier methods.
     */
    @Override
    public void showPasswordFieldError(String message) {
        ShowPasswordFieldErrorCommand command = new ShowPasswordFieldErrorCommand(message);
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showPasswordFieldError(message);
        }
        viewCommands.afterApply(command);
    }

    public class MakeLogoutCommand extends ViewCommand<AuthView> {

        MakeLogoutCommand() {
            super("makeLogout", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.makeLogout();
        }
    }

    @Override
    public void makeLogout() {
        // Logout is one-shot: once delivered it leaves the queue, so reattaching a view does not
        // log out again, while a logout issued with no view is still delivered on the next attach.
        MakeLogoutCommand command = new MakeLogoutCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.makeLogout();
        }
        viewCommands.afterApply(command);
    }

    public class ShowInvalidPassphraseErrorCommand extends ViewCommand<AuthView> {

        ShowInvalidPassphraseErrorCommand() {
            super("showInvalidPassphraseError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.showInvalidPassphraseError();
        }
    }

    @Override
    public void showInvalidPassphraseError() {
        ShowInvalidPassphraseErrorCommand command = new ShowInvalidPassphraseErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.showInvalidPassphraseError();
        }
        viewCommands.afterApply(command);
    }

    public class FinishFlowWithSuccessCommand extends ViewCommand<AuthView> {
        FinishFlowWithSuccessCommand() {
            super("finishFlowWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(AuthView mvpView) {
            mvpView.finishFlowWithSuccess();
        }
    }

    @Override
    public void finishFlowWithSuccess() {
        // Kept apart from finishFlow with its own command and tag, so both can sit in the queue
        // while no view is attached, and each is replayed once in call order.
        FinishFlowWithSuccessCommand command = new FinishFlowWithSuccessCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) {
            return;
        }
        for (AuthView view : views) {
            view.finishFlowWithSuccess();
        }
        viewCommands.afterApply(command);
    }
}
