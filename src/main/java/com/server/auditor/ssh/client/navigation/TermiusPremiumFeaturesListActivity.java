package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.content.Intent;

import com.server.auditor.ssh.client.PlainScreenActivity;
import com.server.auditor.ssh.client.R;

/**
 * The list of paid features, opened from the drawer's create-account item.
 */
public class TermiusPremiumFeaturesListActivity extends PlainScreenActivity {

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, TermiusPremiumFeaturesListActivity.class), requestCode);
    }

    @Override
    protected int getTitleResId() {
        return R.string.premium_title;
    }
}
