/*
 * Drives the plan chooser that opens after sync when a trial has expired, covering its pages, back
 * handling, purchase and restore flows, the Basic choice and the team link. Each test starts from
 * listProducts, which fills the fake store's product list and sets the plan and expired-screen
 * type that the cloud account reports on sync. openChooser then lets the main screen sync and
 * builds the chooser from the intent it started. The test steers billing outcomes with
 * BillingClient.setTestPurchases: a purchase matching a product makes that buy succeed or show as
 * already owned, and null clears it.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChoosePlanTest extends PlanScreens {

    @Before
    public void listProducts() {
        // Prices are in micros, so 9_990_000 is 9.99 and 99_000_000 is 99.00; the chooser derives
        // the yearly and per-month footers from them.
        BillingClient.setProducts(Arrays.asList(new SkuDetails("monthly_v5_9.99", "$9.99", 9_990_000, "USD"),
                new SkuDetails("annual_v5_99.00", "$99.00", 99_000_000, "USD")));
        account.plan = "Free";
        // This type makes the sync route the main screen to the trial-expired chooser.
        account.expiredScreenType = "TRIAL";
    }

    /** The trial expired: the sync's account names the screen, and the main screen opens the chooser. */
    private ActivityController<TermiusTrialExpiredActivity> openChooser() {
        // startAndSync returns the intent that the main screen started for the given class after
        // the sync.
        Intent chooser = startAndSync(TermiusTrialExpiredActivity.class);
        ActivityController<TermiusTrialExpiredActivity> controller = Robolectric.buildActivity(TermiusTrialExpiredActivity.class, chooser).setup();
        // Waits for the premium page's group to be visible, because the chooser is not ready for
        // assertions until then.
        await(() -> controller.get().findViewById(R.id.premium_plan_group).isShown());
        return controller;
    }

    /**
     * The main pager's current page, which these tests treat as 0 for Basic, 1 for Premium and 2
     * for Team.
     */
    private static int page(Activity chooser) {
        return ((ViewPager2) chooser.findViewById(R.id.view_pager)).getCurrentItem();
    }

    private static String text(Activity chooser, int id) {
        return ((TextView) chooser.findViewById(id)).getText().toString();
    }

    private static void click(Activity chooser, int id) {
        chooser.findViewById(id).performClick();
        // Runs the work queued by the click before the caller asserts on its effect.
        idle();
    }

    @Test
    public void anExpiredTrialOpensThePlanChooserAfterSyncWithTheStorePricesWhichBackDoesNotPass() {
        TermiusTrialExpiredActivity chooser = openChooser().get();
        assertEquals(3, ((ViewPager2) chooser.findViewById(R.id.tab_view_pager)).getAdapter().getItemCount());
        assertEquals(1, page(chooser));
        assertTrue(chooser.findViewById(R.id.monthly_subscription).isShown());
        // Worked numbers: monthly costs 9.99 × 12 = 119.88 a year, and annual costs 99.00 / 12 =
        // 8.25 a month.
        assertEquals(Arrays.asList("$9.99\nper month", "$119.88 per year", "$8.25\nper month", "$99.00 per year"),
                Arrays.asList(text(chooser, R.id.monthly_subscription), text(chooser, R.id.bill_monthly_footer),
                        text(chooser, R.id.yearly_subscription), text(chooser, R.id.bill_yearly_footer)));
        // Until a plan is chosen, the profile stays inactive.
        assertFalse(AppSettings.getInstance().isProfileActive());

        // The first back press moves from Premium to Basic instead of leaving; the second press
        // stays on page 0 and must not finish the chooser.
        chooser.getOnBackPressedDispatcher().onBackPressed();
        await(() -> chooser.findViewById(R.id.basic_plan_group).isShown());
        assertEquals(0, page(chooser));
        chooser.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(0, page(chooser));
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void buyingEndsUnpaidUntilATestSetsThePurchaseThenTheChooserClosesWithThePromoShown() {
        TermiusTrialExpiredActivity chooser = openChooser().get();
        // No test purchase is set yet, so this buy does not complete and the chooser stays open.
        click(chooser, R.id.monthly_subscription);
        assertFalse(chooser.isFinishing());

        // The purchase's product id matches the monthly SKU listed in listProducts, so the next
        // buy completes.
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase("monthly_v5_9.99", "token-1")));
        click(chooser, R.id.monthly_subscription);
        await(chooser::isFinishing);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // A chooser that closes after a purchase also records that the promo was shown.
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean("IS_TRIAL_PROMO_SHOWED", false));
    }

    @Test
    public void buyingWhileSubscribedOffersRestoreWhichFindsNoSubscriptionOnceItEnded() {
        // Set before the chooser opens, so the annual plan is already owned when the buy is
        // tapped.
        BillingClient.setTestPurchases(Collections.singletonList(new Purchase("annual_v5_99.00", "token-2")));
        ActivityController<TermiusTrialExpiredActivity> controller = openChooser();
        TermiusTrialExpiredActivity chooser = controller.get();
        click(chooser, R.id.yearly_subscription);
        assertTrue(texts(chooser).contains(chooser.getString(R.string.subscription_purchased_already)));
        assertTrue(chooser.findViewById(R.id.restore_subscription_button).isShown());
        assertFalse(chooser.findViewById(R.id.premium_plan_group).isShown());

        // The subscription ends in the store while the user is away from the screen.
        BillingClient.setTestPurchases(null);
        // Sends the chooser to the background and back, which is the return the comment above
        // describes; the restore tap that follows must see the cleared purchases.
        controller.pause().stop().start().resume();
        idle();
        click(chooser, R.id.restore_subscription_button);
        assertTrue(texts(chooser).contains(chooser.getString(R.string.no_subscription_found_snackbar)));
        assertFalse(chooser.isFinishing());
    }

    @Test
    public void basicKeepsAMemberOnTheFreePlanAndTheChooserDoesNotComeBack() {
        TermiusTrialExpiredActivity chooser = openChooser().get();
        chooser.getOnBackPressedDispatcher().onBackPressed();
        await(() -> chooser.findViewById(R.id.basic_plan_group).isShown());
        click(chooser, R.id.basic_plan_button);
        await(chooser::isFinishing);
        // Choosing Basic closes with RESULT_CANCELED but still records that the promo was shown.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
        assertTrue(AppSettings.getInstance().getPreferences().getBoolean("IS_TRIAL_PROMO_SHOWED", false));

        main.pause().resume();
        idle();
        // Drains every activity the resumed main screen started and fails if any of them is the
        // chooser.
        for (Intent next = shadowOf(main.get()).getNextStartedActivity(); next != null; next = shadowOf(main.get()).getNextStartedActivity()) {
            assertFalse(TermiusTrialExpiredActivity.class.getName().equals(next.getComponent().getClassName()));
        }
        assertFalse(AppSettings.getInstance().isProfileActive());
    }

    @Test
    public void theTeamPlanOpensTheTeamLinkOrShowsItsAddressWithoutABrowser() {
        TermiusTrialExpiredActivity chooser = openChooser().get();
        // The first child of ViewPager2 is its internal RecyclerView, and adapter position 2 is
        // the team tab.
        RecyclerView tabs = (RecyclerView) ((ViewPager2) chooser.findViewById(R.id.tab_view_pager)).getChildAt(0);
        tabs.findViewHolderForAdapterPosition(2).itemView.performClick();
        await(() -> chooser.findViewById(R.id.team_plan_group).isShown());
        assertEquals(2, page(chooser));
        assertEquals(chooser.getColor(R.color.palette_light_grey_7),
                ((ColorDrawable) chooser.findViewById(R.id.header_background_view).getBackground()).getColor());
        String link = chooser.getString(R.string.team_price_plan_web_link);
        assertEquals(chooser.getString(R.string.choose_plan_create_a_new_team),
                text(chooser, R.id.team_plan_button));

        // No app can open the link yet, so the tap falls back to a dialog that shows the address.
        click(chooser, R.id.team_plan_button);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(link, shadowOf(dialog).getMessage().toString());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Registers an activity with an https VIEW filter, so the second tap resolves and starts
        // it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("browser.example", "browser.example.Browser"));
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(
                new ComponentName("browser.example", "browser.example.Browser"), viewFilter());
        // Discards any start already queued, so the next read returns the one from the second tap.
        shadowOf(chooser).getNextStartedActivity();
        click(chooser, R.id.team_plan_button);
        Intent opened = shadowOf(chooser).getNextStartedActivity();
        assertEquals(view.getData(), opened.getData());
    }

    private static IntentFilter viewFilter() {
        // The link matches this filter only if its scheme is https.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        return filter;
    }
}
