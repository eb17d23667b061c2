/*
 * Moxy view-state proxy for SubscriptionView; the presenter talks to this object. Each method
 * captures its arguments in a matching command, passes it to the shared viewCommands queue,
 * forwards the call to every attached view, and then reports completion to the queue. Commands
 * built with OneExecutionStateStrategy are applied once and wait in the queue only while no view
 * is attached. Commands built with AddToEndSingleStrategy replace any earlier command of their
 * kind and stay queued, so a newly attached view gets the latest slides, prices, header, expired
 * type, views and billing setup replayed. Each command's apply repeats the original call with the
 * stored values.
 */
package com.server.auditor.ssh.client.view;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import com.server.auditor.ssh.client.fragments.hostngroups.BaseGroupItem;
import com.server.auditor.ssh.client.models.teams.TeamMember;
import moxy.viewstate.MvpViewState;
import moxy.viewstate.ViewCommand;
import moxy.viewstate.strategy.AddToEndSingleStrategy;
import moxy.viewstate.strategy.OneExecutionStateStrategy;

public class SubscriptionViewState extends MvpViewState<SubscriptionView>
        implements SubscriptionView {
    @Override
    public void showSharedGroupsFetchingNetworkError() {
        ShowSharedGroupsFetchingNetworkErrorCommand command
                = new ShowSharedGroupsFetchingNetworkErrorCommand();
        // Queuing happens before the view check. An error notice issued while the screen is
        // detached is therefore not lost; it is shown when a view attaches.
        viewCommands.beforeApply(command);

        // hasNotView is true when no view is attached. The early return then skips both the
        // forwarding loop and afterApply.
        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.showSharedGroupsFetchingNetworkError();
        }

        // afterApply lets the one-execution strategy drop the command, now that each attached view
        // has run it.
        viewCommands.afterApply(command);
    }

    @Override
    public void updateSharedGroupsList(List<BaseGroupItem> list) {
        // The list reference is stored as passed, not copied here. Changes made to that list
        // before a delayed apply are what the view will see.
        UpdateSharedGroupsListCommand command
                = new UpdateSharedGroupsListCommand(list);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.updateSharedGroupsList(list);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void switchCurrentPage(int pageNumber, boolean isSmooth) {
        // Both arguments are kept, so a deferred switch uses the same page and animation flag.
        // Callers may reach here through SubscriptionViewDefaults, which fills in isSmooth.
        SwitchCurrentPageCommand command
                = new SwitchCurrentPageCommand(pageNumber, isSmooth);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.switchCurrentPage(pageNumber, isSmooth);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void billingHandleActivityResult(int requestCode, int resultCode,
            Intent data) {
        // The command holds the Intent until it runs. With no view attached, the billing result
        // waits for the next view instead of being dropped.
        BillingHandleActivityResultCommand command
                = new BillingHandleActivityResultCommand(requestCode, resultCode, data);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        // Every attached view receives the result. With more than one view attached, each one
        // handles the same Intent.
        for (SubscriptionView view : views) {
            view.billingHandleActivityResult(requestCode, resultCode, data);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showSwitchToPremiumMonthlyConfirmation(String header, String body,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        // The two listeners are captured with the texts. A dialog shown later, possibly in a new
        // view, still calls back into whatever objects the presenter passed.
        ShowSwitchToPremiumMonthlyConfirmationCommand command
                = new ShowSwitchToPremiumMonthlyConfirmationCommand(header, body,
                okListener, cancelListener);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.showSwitchToPremiumMonthlyConfirmation(header, body, okListener,
                    cancelListener);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showSharedGroupsFetchingError() {
        ShowSharedGroupsFetchingErrorCommand command
                = new ShowSharedGroupsFetchingErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.showSharedGroupsFetchingError();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showSwitchToBasicConfirmation(String header, String body,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        // Queued the same way as the premium confirmations; only the dialog the view builds
        // differs.
        ShowSwitchToBasicConfirmationCommand command
                = new ShowSwitchToBasicConfirmationCommand(header, body, okListener,
                cancelListener);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.showSwitchToBasicConfirmation(header, body, okListener, cancelListener);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void initSlides(ArrayList<Integer> list) {
        // initSlides uses AddToEndSingle: a new call replaces the queued one. The remaining
        // command is replayed to each view that attaches, so the latest slide list survives
        // recreation.
        InitSlidesCommand command
                = new InitSlidesCommand(list);
        viewCommands.beforeApply(command);

        // If this early return fires, the slides command stays queued. It is applied with the rest
        // of the queue when a view attaches.
        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.initSlides(list);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void updateTeamMembersList(List<TeamMember> list) {
        // Team member lists are one-execution, unlike the slide list. A view that attaches after
        // the list has been applied does not get it replayed.
        UpdateTeamMembersListCommand command = new UpdateTeamMembersListCommand(list);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.updateTeamMembersList(list);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void updatePriceTexts(String plus, String premiumMonthly,
            String premiumAnnual, String team, String termsFormatted) {
        // All five texts travel in one command, so a replay restores them together. A later call
        // replaces the whole set rather than single fields.
        UpdatePriceTextsCommand command
                = new UpdatePriceTextsCommand(plus, premiumMonthly, premiumAnnual,
                team, termsFormatted);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.updatePriceTexts(plus, premiumMonthly, premiumAnnual, team,
                    termsFormatted);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void updateHeaderTitleText(String title) {
        // The latest header title is the one kept for replay.
        UpdateHeaderTitleTextCommand command
                = new UpdateHeaderTitleTextCommand(title);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.updateHeaderTitleText(title);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showTeamMembersFetchingError() {
        ShowTeamMembersFetchingErrorCommand command
                = new ShowTeamMembersFetchingErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.showTeamMembersFetchingError();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void initViews() {
        // initViews carries no arguments but is AddToEndSingle, so every attaching view gets it
        // replayed. A repeated call only moves the single queued copy to the end.
        InitViewsCommand command = new InitViewsCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.initViews();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void subscribeMonthly() {
        // Purchase triggers are one-execution, so once applied they are removed and a recreated
        // view does not start the same purchase again.
        SubscribeMonthlyCommand command = new SubscribeMonthlyCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.subscribeMonthly();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showTeamMembersFetchingNetworkError() {
        ShowTeamMembersFetchingNetworkErrorCommand command
                = new ShowTeamMembersFetchingNetworkErrorCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.showTeamMembersFetchingNetworkError();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void subscribeYearly() {
        // Same one-shot queuing as subscribeMonthly: applied once, to the views attached at that
        // moment or to the first view that attaches.
        SubscribeYearlyCommand command = new SubscribeYearlyCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.subscribeYearly();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void finishWithSuccess() {
        // Finishing with success or failure is one-execution, so the result is applied once rather
        // than repeated on reattachment.
        FinishWithSuccessCommand command = new FinishWithSuccessCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.finishWithSuccess();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void replacePurchaseToRestoreButton() {
        // Kept with AddToEndSingle, so the swap to the restore button is redone on every view that
        // attaches later.
        ReplacePurchaseToRestoreButtonCommand command
                = new ReplacePurchaseToRestoreButtonCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.replacePurchaseToRestoreButton();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void startDowngradeToFree(int tab) {
        // The tab value is stored, so a deferred apply passes the same number the presenter gave.
        StartDowngradeToFreeCommand command
                = new StartDowngradeToFreeCommand(tab);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.startDowngradeToFree(tab);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void initExpiredType(String invoke) {
        // The parameter named invoke is stored in the command as expiredType. As an AddToEndSingle
        // command, its latest value is replayed to new views.
        InitExpiredTypeCommand command
                = new InitExpiredTypeCommand(invoke);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.initExpiredType(invoke);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void showSwitchToPremiumYearlyConfirmation(String header, String body,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener) {
        // Like the monthly variant, the texts and listeners are held until a view shows the
        // dialog.
        ShowSwitchToPremiumYearlyConfirmationCommand command
                = new ShowSwitchToPremiumYearlyConfirmationCommand(header, body,
                okListener, cancelListener);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.showSwitchToPremiumYearlyConfirmation(header, body, okListener,
                    cancelListener);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void updateShowBasicPlan(boolean show) {
        // updateShowBasicPlan is one-execution, so unlike the price texts the flag is not
        // reapplied to views that attach after it ran.
        UpdateShowBasicPlanCommand command
                = new UpdateShowBasicPlanCommand(show);
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.updateShowBasicPlan(show);
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void initBillingHelper() {
        // initBillingHelper is AddToEndSingle, so the billing setup call is repeated on each newly
        // attached view rather than run only once.
        InitBillingHelperCommand command = new InitBillingHelperCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.initBillingHelper();
        }

        viewCommands.afterApply(command);
    }

    @Override
    public void finishWithFail() {
        FinishWithFailCommand command = new FinishWithFailCommand();
        viewCommands.beforeApply(command);

        if (hasNotView()) return;

        for (SubscriptionView view : views) {
            view.finishWithFail();
        }

        viewCommands.afterApply(command);
    }

    /**
     * Each command below is a non-static inner class with a package-private constructor. The
     * string passed to super is its tag, equal to the interface method name, and the strategy
     * class decides how the queue treats the command.
     */
    public class FinishWithFailCommand extends ViewCommand<SubscriptionView> {
        FinishWithFailCommand() {
            super("finishWithFail", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.finishWithFail();
        }
    }

    /**
     * Carries one boolean, show. As a one-execution command it reaches only the views attached
     * when it runs, or the first one to attach.
     */
    public class UpdateShowBasicPlanCommand extends ViewCommand<SubscriptionView> {
        /**
         * Public final fields expose the captured arguments to anything inspecting the queue. They
         * are set once, in the constructor.
         */
        public final boolean show;

        UpdateShowBasicPlanCommand(boolean show) {
            super("updateShowBasicPlan", OneExecutionStateStrategy.class);
            this.show = show;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.updateShowBasicPlan(show);
        }
    }

    public class InitSlidesCommand extends ViewCommand<SubscriptionView> {
        public final ArrayList<Integer> list;

        InitSlidesCommand(ArrayList<Integer> list) {
            // AddToEndSingleStrategy, here and in the other init and text-update commands, is what
            // makes their latest call persist in the queue.
            super("initSlides", AddToEndSingleStrategy.class);
            this.list = list;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.initSlides(list);
        }
    }

    /**
     * tab is the only value carried; apply forwards it to startDowngradeToFree on the target view.
     */
    public class StartDowngradeToFreeCommand extends ViewCommand<SubscriptionView> {
        public final int tab;

        StartDowngradeToFreeCommand(int tab) {
            super("startDowngradeToFree", OneExecutionStateStrategy.class);
            this.tab = tab;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.startDowngradeToFree(tab);
        }
    }

    public class ShowSwitchToPremiumYearlyConfirmationCommand
            extends ViewCommand<SubscriptionView> {
        /**
         * The four fields hold exactly the values given to the view-state method, in the order
         * they are passed back in apply.
         */
        public final String header;
        public final String body;
        public final DialogInterface.OnClickListener okListener;
        public final DialogInterface.OnClickListener cancelListener;

        ShowSwitchToPremiumYearlyConfirmationCommand(String header, String body,
                DialogInterface.OnClickListener okListener,
                DialogInterface.OnClickListener cancelListener) {
            super("showSwitchToPremiumYearlyConfirmation", OneExecutionStateStrategy.class);
            this.header = header;
            this.body = body;
            this.okListener = okListener;
            this.cancelListener = cancelListener;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showSwitchToPremiumYearlyConfirmation(header, body, okListener,
                    cancelListener);
        }
    }

    public class ShowSwitchToPremiumMonthlyConfirmationCommand
            extends ViewCommand<SubscriptionView> {
        public final String header;
        public final String body;
        public final DialogInterface.OnClickListener okListener;
        public final DialogInterface.OnClickListener cancelListener;

        ShowSwitchToPremiumMonthlyConfirmationCommand(String header, String body,
                DialogInterface.OnClickListener okListener,
                DialogInterface.OnClickListener cancelListener) {
            super("showSwitchToPremiumMonthlyConfirmation", OneExecutionStateStrategy.class);
            this.header = header;
            this.body = body;
            this.okListener = okListener;
            this.cancelListener = cancelListener;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showSwitchToPremiumMonthlyConfirmation(header, body, okListener,
                    cancelListener);
        }
    }

    /**
     * Same four-value shape as the premium confirmation commands, carrying header, body and both
     * listeners to the view.
     */
    public class ShowSwitchToBasicConfirmationCommand extends ViewCommand<SubscriptionView> {
        public final String header;
        public final String body;
        public final DialogInterface.OnClickListener okListener;
        public final DialogInterface.OnClickListener cancelListener;

        ShowSwitchToBasicConfirmationCommand(String header, String body,
                DialogInterface.OnClickListener okListener,
                DialogInterface.OnClickListener cancelListener) {
            super("showSwitchToBasicConfirmation", OneExecutionStateStrategy.class);
            this.header = header;
            this.body = body;
            this.okListener = okListener;
            this.cancelListener = cancelListener;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showSwitchToBasicConfirmation(header, body, okListener,
                    cancelListener);
        }
    }

    public class FinishWithSuccessCommand extends ViewCommand<SubscriptionView> {
        FinishWithSuccessCommand() {
            super("finishWithSuccess", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.finishWithSuccess();
        }
    }

    public class ReplacePurchaseToRestoreButtonCommand
            extends ViewCommand<SubscriptionView> {
        ReplacePurchaseToRestoreButtonCommand() {
            super("replacePurchaseToRestoreButton", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.replacePurchaseToRestoreButton();
        }
    }

    /**
     * pageNumber and isSmooth are replayed unchanged. No defaulting happens here, only in
     * SubscriptionViewDefaults.
     */
    public class SwitchCurrentPageCommand extends ViewCommand<SubscriptionView> {
        public final int pageNumber;
        public final boolean isSmooth;

        SwitchCurrentPageCommand(int pageNumber, boolean isSmooth) {
            super("switchCurrentPage", OneExecutionStateStrategy.class);
            this.pageNumber = pageNumber;
            this.isSmooth = isSmooth;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.switchCurrentPage(pageNumber, isSmooth);
        }
    }

    /**
     * Because this command is AddToEndSingle, only the newest title stays in the queue; older
     * titles are discarded before the new one is added.
     */
    public class UpdateHeaderTitleTextCommand extends ViewCommand<SubscriptionView> {
        public final String title;

        UpdateHeaderTitleTextCommand(String title) {
            super("updateHeaderTitleText", AddToEndSingleStrategy.class);
            this.title = title;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.updateHeaderTitleText(title);
        }
    }

    /**
     * Field order matches the interface parameter order: plus, premiumMonthly, premiumAnnual,
     * team, termsFormatted. All are Strings, so a swapped argument would compile.
     */
    public class UpdatePriceTextsCommand extends ViewCommand<SubscriptionView> {
        public final String plus;
        public final String premiumMonthly;
        public final String premiumAnnual;
        public final String team;
        public final String termsFormatted;

        UpdatePriceTextsCommand(String plus, String premiumMonthly,
                String premiumAnnual, String team, String termsFormatted) {
            super("updatePriceTexts", AddToEndSingleStrategy.class);
            this.plus = plus;
            this.premiumMonthly = premiumMonthly;
            this.premiumAnnual = premiumAnnual;
            this.team = team;
            this.termsFormatted = termsFormatted;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.updatePriceTexts(plus, premiumMonthly, premiumAnnual, team,
                    termsFormatted);
        }
    }

    /**
     * Takes no arguments. The network and non-network shared-group errors are separate commands,
     * so the view can react to each differently.
     */
    public class ShowSharedGroupsFetchingNetworkErrorCommand
            extends ViewCommand<SubscriptionView> {
        ShowSharedGroupsFetchingNetworkErrorCommand() {
            super("showSharedGroupsFetchingNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showSharedGroupsFetchingNetworkError();
        }
    }

    public class ShowSharedGroupsFetchingErrorCommand
            extends ViewCommand<SubscriptionView> {
        ShowSharedGroupsFetchingErrorCommand() {
            super("showSharedGroupsFetchingError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showSharedGroupsFetchingError();
        }
    }

    /**
     * Holds the group list reference until apply. The one-execution strategy then drops the
     * command, releasing the list.
     */
    public class UpdateSharedGroupsListCommand extends ViewCommand<SubscriptionView> {
        public final List<BaseGroupItem> list;

        UpdateSharedGroupsListCommand(List<BaseGroupItem> list) {
            super("updateSharedGroupsList", OneExecutionStateStrategy.class);
            this.list = list;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.updateSharedGroupsList(list);
        }
    }

    /**
     * The team member error commands mirror the shared-group ones: they take no arguments and are
     * one-execution.
     */
    public class ShowTeamMembersFetchingNetworkErrorCommand
            extends ViewCommand<SubscriptionView> {
        ShowTeamMembersFetchingNetworkErrorCommand() {
            super("showTeamMembersFetchingNetworkError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showTeamMembersFetchingNetworkError();
        }
    }

    public class ShowTeamMembersFetchingErrorCommand
            extends ViewCommand<SubscriptionView> {
        ShowTeamMembersFetchingErrorCommand() {
            super("showTeamMembersFetchingError", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.showTeamMembersFetchingError();
        }
    }

    public class UpdateTeamMembersListCommand extends ViewCommand<SubscriptionView> {
        public final List<TeamMember> list;

        UpdateTeamMembersListCommand(List<TeamMember> list) {
            super("updateTeamMembersList", OneExecutionStateStrategy.class);
            this.list = list;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.updateTeamMembersList(list);
        }
    }

    /**
     * requestCode and resultCode are kept as given and the Intent by reference, so the view
     * receives the exact triple the presenter forwarded.
     */
    public class BillingHandleActivityResultCommand
            extends ViewCommand<SubscriptionView> {
        public final int requestCode;
        public final int resultCode;
        public final Intent data;

        BillingHandleActivityResultCommand(int requestCode, int resultCode,
                Intent data) {
            super("billingHandleActivityResult", OneExecutionStateStrategy.class);
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.billingHandleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A fresh command object is created on every call, so two quick calls queue two separate
     * purchase commands.
     */
    public class SubscribeMonthlyCommand extends ViewCommand<SubscriptionView> {
        SubscribeMonthlyCommand() {
            super("subscribeMonthly", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.subscribeMonthly();
        }
    }

    /**
     * Mirrors SubscribeMonthlyCommand, differing only in its tag and the view method it calls.
     */
    public class SubscribeYearlyCommand extends ViewCommand<SubscriptionView> {
        SubscribeYearlyCommand() {
            super("subscribeYearly", OneExecutionStateStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.subscribeYearly();
        }
    }

    /**
     * Unlike the purchase commands beside it, this one uses AddToEndSingleStrategy, so it remains
     * queued after running.
     */
    public class InitBillingHelperCommand extends ViewCommand<SubscriptionView> {
        InitBillingHelperCommand() {
            super("initBillingHelper", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.initBillingHelper();
        }
    }

    /**
     * The field is named expiredType while the interface parameter is named invoke; both carry the
     * same String.
     */
    public class InitExpiredTypeCommand extends ViewCommand<SubscriptionView> {
        public final String expiredType;

        InitExpiredTypeCommand(String expiredType) {
            super("initExpiredType", AddToEndSingleStrategy.class);
            this.expiredType = expiredType;
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.initExpiredType(expiredType);
        }
    }

    /**
     * Carries no state; replaying it simply calls initViews again on the attached view.
     */
    public class InitViewsCommand extends ViewCommand<SubscriptionView> {
        InitViewsCommand() {
            super("initViews", AddToEndSingleStrategy.class);
        }

        @Override
        public void apply(SubscriptionView mvpView) {
            mvpView.initViews();
        }
    }
}
