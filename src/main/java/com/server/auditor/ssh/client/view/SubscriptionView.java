/*
 * Moxy view contract for a subscription screen. It is implemented by SubscriptionViewState, which
 * queues each call by the strategy annotated here. AddToEndSingle methods set lasting screen state
 * such as slides, prices, header, expired type and billing setup, so the latest call of each is
 * reapplied to a view that attaches later. OneExecution methods are one-off events such as
 * dialogs, list updates, errors, purchases and finishing; they run once and are then dropped.
 */
package com.server.auditor.ssh.client.view;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import com.server.auditor.ssh.client.fragments.hostngroups.BaseGroupItem;
import com.server.auditor.ssh.client.models.teams.TeamMember;
import moxy.MvpView;
import moxy.viewstate.strategy.alias.AddToEndSingle;
import moxy.viewstate.strategy.alias.OneExecution;

public interface SubscriptionView extends MvpView {
    @OneExecution
    void showSharedGroupsFetchingNetworkError();

    @OneExecution
    void updateSharedGroupsList(List<BaseGroupItem> list);

    @OneExecution
    void switchCurrentPage(int pageNumber, boolean isSmooth);

    /**
     * Activity results pass through the view state as a one-execution command. A result that
     * arrives while no view is attached is delivered once, on attach.
     */
    @OneExecution
    void billingHandleActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The dialog listeners travel inside the queued command, so they stay referenced until a view
     * has shown the dialog.
     */
    @OneExecution
    void showSwitchToPremiumMonthlyConfirmation(String header, String body,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener);

    @OneExecution
    void showSharedGroupsFetchingError();

    @OneExecution
    void showSwitchToBasicConfirmation(String header, String body,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener);

    @AddToEndSingle
    void initSlides(ArrayList<Integer> list);

    @OneExecution
    void updateTeamMembersList(List<TeamMember> list);

    @AddToEndSingle
    void updatePriceTexts(String plus, String premiumMonthly, String premiumAnnual,
            String team, String termsFormatted);

    @AddToEndSingle
    void updateHeaderTitleText(String title);

    @OneExecution
    void showTeamMembersFetchingError();

    @AddToEndSingle
    void initViews();

    @OneExecution
    void subscribeMonthly();

    @OneExecution
    void showTeamMembersFetchingNetworkError();

    @OneExecution
    void subscribeYearly();

    @OneExecution
    void finishWithSuccess();

    @AddToEndSingle
    void replacePurchaseToRestoreButton();

    @OneExecution
    void startDowngradeToFree(int tab);

    @AddToEndSingle
    void initExpiredType(String invoke);

    @OneExecution
    void showSwitchToPremiumYearlyConfirmation(String header, String body,
            DialogInterface.OnClickListener okListener,
            DialogInterface.OnClickListener cancelListener);

    @OneExecution
    void updateShowBasicPlan(boolean showBasicPlan);

    @AddToEndSingle
    void initBillingHelper();

    @OneExecution
    void finishWithFail();

    // Default-argument bridge: isSmooth defaults to true when bit 2 of the mask is set.
    final class SubscriptionViewDefaults {
        /**
         * Applies a default to isSmooth from mask i, then calls the real method on $this. For
         * example, i = 2 with isSmooth false calls switchCurrentPage(page, true), while i = 0
         * passes isSmooth unchanged. pageNumber is always passed through as given.
         */
        public static void switchCurrentPage(
                SubscriptionView $this,
                int pageNumber,
                boolean isSmooth,
                int i,
                Object thiz) {
            // A non-null thiz always throws, so only the null form can be used.
            if (thiz != null) {
                throw new UnsupportedOperationException(
                        "Super calls with default arguments not supported "
                                + "in this target, function: switchCurrentPage");
            } else {
                if ((i & 2) != 0) {
                    isSmooth = true;
                }
                $this.switchCurrentPage(pageNumber, isSmooth);
            }
        }
    }
}
