package com.server.auditor.ssh.client.onboarding;

import android.app.Activity;
import android.content.Intent;

import com.server.auditor.ssh.client.PlainScreenActivity;
import com.server.auditor.ssh.client.R;

/**
 * The feature introduction and promo pages, opened for the feature the request code names.
 */
public class OnboardingActivity extends PlainScreenActivity {

    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, OnboardingActivity.class), requestCode);
    }

    @Override
    protected int getTitleResId() {
        return R.string.onboarding_title;
    }
}
