/*
 * Hosts the user profile fragment and connects it to billing. The BillingHelper is created in
 * onCreate and listens only between onStart and onStop. It is disposed in onDestroy. Billing
 * readiness is forwarded to UserProfileViewModel and purchases to BillingStateViewModel. The
 * stored sync-in-progress flag is copied into shared LiveData at creation.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.billing.BillingHelper;
import com.server.auditor.ssh.client.billing.BillingListener;
import com.server.auditor.ssh.client.billing.BillingStateViewModel;
import com.server.auditor.ssh.client.navigation.NavigationHelper;
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ToolbarUtils;

import org.greenrobot.eventbus.Subscribe;

public class UserProfileActivity extends UserProfileBaseActivity implements BillingListener, BillingHelper.Listener {
    private UserProfileViewModel profileViewModel;
    private BillingStateViewModel billingViewModel;
    private BillingHelper billingHelper;

    UserProfileFragment profileFragment;

    private void loadSyncState() {
        // Reads the persisted flag, false when absent, and publishes it so observers see the
        // current sync state.
        boolean isSyncInProgress = AppSettings.getInstance().getSharedPreferences().getBoolean("sync_in_progress", false);
        AppSettings.getInstance().getSyncInProgress().setValue(isSyncInProgress);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(profileFragment.getTitleResId());
        toolbar.setNavigationIcon(R.drawable.arrow_left_float_light);
        setSupportActionBar(toolbar);
        ToolbarUtils.setIconColor(toolbar, ThemeUtils.getColorFromAttr(this, R.attr.toolbarElementColor));
    }

    private void showProfileFragment() {
        profileFragment = new UserProfileFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, profileFragment)
                .commit();
    }

    @Override
    public void onSubscriptionPurchased() {
        billingViewModel.getSubscriptionPurchased().setValue(true);
    }

    @Override
    public void onBillingReady() {
        // The helper is stored before onBillingHelperReady runs so the view model can use it right
        // away.
        profileViewModel.getBillingHelperMutableLiveData().setValue(billingHelper);
        profileViewModel.onBillingHelperReady();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this request code is forwarded, and only when both the helper and the result data
        // are non-null.
        if (requestCode == 32459) {
            if (billingHelper != null && data != null) {
                billingHelper.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so views created afterwards use it.
        ThemeUtils.applyTheme(this, AppSettings.getInstance().getThemeMode());
        super.onCreate(savedInstanceState);

        profileViewModel = new ViewModelProvider(this).get(UserProfileViewModel.class);

        billingViewModel = new ViewModelProvider(this).get(BillingStateViewModel.class);
        billingHelper = new BillingHelper(this /*context*/);
        billingHelper.setListener(this);

        setContentView(R.layout.user_profile_activity);

        showProfileFragment();
        // Must follow showProfileFragment, because the title comes from profileFragment, which is
        // null before it.
        setupToolbar();
        loadSyncState();
    }

    @Override
    protected void onDestroy() {
        // Guarded so the helper is disposed only when it was created.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NavigationHelper.applyFromPreferences(this, AppSettings.getInstance().getSharedPreferences());
    }

    @Override
    protected void onStart() {
        super.onStart();
        billingHelper.registerListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        billingHelper.unregisterListener(this);
    }

    @Override
    @Subscribe
    public void onSubscriptionUpdated(@NonNull SubscriptionRestoredEvent event) {
        // Records the trial promo as shown before the fragment reports the restored subscription.
        AppSettings.getInstance().getSharedPreferences().edit().putBoolean("IS_TRIAL_PROMO_SHOWED", true).apply();
        profileFragment.showSubscriptionRestoredSnackbar();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves exactly like the back button.
        onBackPressed();
        return true;
    }
}
