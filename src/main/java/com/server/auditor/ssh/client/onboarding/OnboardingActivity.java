package com.server.auditor.ssh.client.onboarding;

import android.app.Activity;
import android.content.Intent;

import com.server.auditor.ssh.client.PlainScreenActivity;
import com.server.auditor.ssh.client.R;

/**
 * The feature introduction and promo pages, opened at the page or for the feature the caller
 * names.
 */
public class OnboardingActivity extends PlainScreenActivity {

    public static final String EXTRA_FEATURE_PAGE = "feature_page";

    /** The feature a sign-in started from the welcome screen names. */
    public static final int REQUEST_FEATURE_WELCOME_SCREEN = 113;

    public static void startFeaturePromo(Activity activity, int page) {
        Intent intent = new Intent(activity, OnboardingActivity.class);
        intent.putExtra(EXTRA_FEATURE_PAGE, page);
        activity.startActivity(intent);
    }

    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, OnboardingActivity.class), requestCode);
    }

    @Override
    protected int getTitleResId() {
        return R.string.onboarding_title;
    }
}
