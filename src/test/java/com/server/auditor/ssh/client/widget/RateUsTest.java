/*
 * Drives the rate-us flow on the main navigation activity with Robolectric. launch sets the
 * onboarding preference, builds and sets up the activity, lets queued main-thread work run and
 * returns its fragment manager. launchAskingForARating first stores the launch count and drops the
 * last review date. sheet looks up a dialog by tag and gives null when none is shown. The test
 * taps a face on the rate-us sheet, follows the sheet that opens, and checks which sheets are
 * shown or gone afterwards.
 */
package com.server.auditor.ssh.client.widget;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class RateUsTest {

    /** The main screen on the launch that asks for a rating (no last review date kept). */
    private static FragmentManager launchAskingForARating() {
        // commit writes at once, so the values are stored before the activity reads them at
        // launch.
        AppSettings.getInstance().getPreferences().edit().putInt("rate_us_launch_count", 4).remove("last_review_date").commit();
        return launch();
    }

    private static FragmentManager launch() {
        AndroidKeyStoreProvider.install();
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SshNavigationDrawerActivity.class)).setup().get();
        // Runs the work the launch queued, so sheets shown on start are in the fragment manager
        // when it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager();
    }

    private static DialogFragment sheet(FragmentManager fragments, String tag) {
        return (DialogFragment) fragments.findFragmentByTag(tag);
    }

    @Test
    public void aHappyFaceLeadsToTheReviewAndALowOneToFeedbackThenThanks() {
        FragmentManager fragments = launchAskingForARating();
        sheet(fragments, "rateUsBottomSheet").getDialog().findViewById(R.id.emoji_happy_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment leaveReview = sheet(fragments, "RateUsAskLeaveReviewBottomSheetDialog");
        leaveReview.getDialog().findViewById(R.id.leave_review).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sheet(fragments, "RateUsAskLeaveReviewBottomSheetDialog"));
        // Launches again without resetting the preferences, so whatever the review step stored
        // decides, and no rate-us sheet is expected.
        assertNull(sheet(launch(), "rateUsBottomSheet"));

        FragmentManager again = launchAskingForARating();
        sheet(again, "rateUsBottomSheet").getDialog().findViewById(R.id.emoji_worst_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment feedback = sheet(again, "textFeedbackBottomSheet");
        ((EditText) feedback.getDialog().findViewById(R.id.feedback_input)).setText("Faster sync");
        feedback.getDialog().findViewById(R.id.send_feedback).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(sheet(again, "RateUsThanksForFeedbackBottomSheetDialog"));
    }
}
