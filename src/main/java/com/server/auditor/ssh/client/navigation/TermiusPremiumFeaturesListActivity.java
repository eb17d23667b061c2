/*
 * Fills the plain screen's item container with the features text and with buttons chosen by the
 * account state in AppSettings. Sign-up and log-in buttons start LoginActivity for a result, and
 * purchase buttons go through BillingHelper. The billing helper is created only for a signed-in
 * account whose profile is not active, and it is disposed in onDestroy. When the sign-in returns
 * one of LoginActivity's logged-in codes, that code becomes this screen's result and the screen
 * closes. Any other result leaves the screen open.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.server.auditor.ssh.client.PlainScreenActivity;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.navigation.auth.LoginNavArgs;
import com.server.auditor.ssh.client.navigation.auth.RegistrationNavArgs;

/**
 * The list of paid features, opened from the drawer's create-account item. A signed-out user goes
 * on to create an account (with a trial) or to log in, as the welcome screen leads there, and the
 * screen ends with the sign-in's result; a signed-in account without a paid plan buys one as the
 * profile's buy buttons do.
 */
public class TermiusPremiumFeaturesListActivity extends PlainScreenActivity {

    /**
     * Checked in onActivityResult, so results from other requests are ignored.
     */
    private static final int REQUEST_SIGN_IN = 1;

    private BillingHelper billingHelper;

    /**
     * Started for a result, so the caller receives the sign-in result code that this screen passes
     * on.
     */
    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TermiusPremiumFeaturesListActivity.class), requestCode);
    }

    @Override
    protected int getTitleResId() {
        return R.string.premium_title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView features = new TextView(this);
        features.setText(R.string.premium_features_list);
        ((LinearLayout) findViewById(R.id.screen_items)).addView(features);
        AppSettings settings = AppSettings.getInstance();
        // There are three cases: signed out gets the sign-in buttons, signed in without an active
        // profile gets the purchase buttons, and an active profile gets only the features text.
        if (!settings.isLoggedIn()) {
            addButton(R.string.create_account, () -> signIn("registrationFlowAction",
                    new RegistrationNavArgs.Builder().setNeedTrialAccount(true).build().toBundle()));
            addButton(R.string.log_in, () -> signIn("loginFlowAction", new LoginNavArgs.Builder().build().toBundle()));
        } else if (!settings.isProfileActive()) {
            billingHelper = new BillingHelper(this);
            addButton(R.string.premium_price_plan_monthly_button_text_price, () -> buy("monthly"));
            addButton(R.string.premium_price_plan_yearly_button_text_price, () -> buy("yearly"));
        }
    }

    /**
     * The action picks LoginActivity's flow, either registration or login, and the bundle carries
     * that flow's navigation arguments.
     */
    private void signIn(String action, Bundle arguments) {
        Intent intent = new Intent(this, LoginActivity.class).setAction(action).putExtras(arguments);
        startActivityForResult(intent, REQUEST_SIGN_IN);
    }

    private void buy(String period) {
        // A purchase starts only when billing is ready, no purchase SKU is already recorded, and a
        // price is known for the period. Otherwise the tap does nothing.
        if (billingHelper.isReady() && TextUtils.isEmpty(billingHelper.getPurchaseSku())
                && !TextUtils.isEmpty(billingHelper.getPrice(period))) {
            billingHelper.startPurchase(period);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a logged-in or trial logged-in result closes the screen. A cancelled sign-in
        // returns to the features list.
        if (requestCode == REQUEST_SIGN_IN && (resultCode == LoginActivity.resultLogined
                || resultCode == LoginActivity.resultTrialLogined)) {
            setResult(resultCode);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Null unless the purchase buttons were set up in onCreate.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        super.onDestroy();
    }
}
