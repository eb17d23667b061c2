package com.server.auditor.ssh.client.onboarding;

import android.app.Activity;
import android.content.Intent;

import com.server.auditor.ssh.client.PlainScreenActivity;
import com.server.auditor.ssh.client.R;

/**
 * The promo of a feature that needs an account, opened at the page the caller names.
 */
public class OnboardingActivity extends PlainScreenActivity {

    public static final String EXTRA_FEATURE_PAGE = "feature_page";

    public static void startFeaturePromo(Activity activity, int page) {
        Intent intent = new Intent(activity, OnboardingActivity.class);
        intent.putExtra(EXTRA_FEATURE_PAGE, page);
        activity.startActivity(intent);
    }

    @Override
    protected int getTitleResId() {
        return R.string.feature_promo_title;
    }
}
