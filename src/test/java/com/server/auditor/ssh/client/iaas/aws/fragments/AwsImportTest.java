/*
 * Exercises AWS import under Robolectric against a local AwsServer that holds one key pair and its
 * buckets or EC2 instances. It covers the S3 bucket picker reached from the SFTP drawer item, its
 * region dialog, the forget-keys menu, and the EC2 import in CloudServersActivity, which fills an
 * aws group with hosts. setUp installs the key store provider, starts AwsServer with the test key
 * pair and sets the onboarding flag. openBucketPicker starts a CloudServer on first use in a test
 * with a signed-in paid account, and tearDown stops it if one was started. The texts, click, type
 * and error helpers read and drive views by text or id, while GroupSharingTest's await waits for
 * the AWS answers.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments;

import static com.server.auditor.ssh.client.navigation.GroupSharingTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity;
import com.server.auditor.ssh.client.navigation.GroupSharingTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.aws.AwsServer;
import standin.cloud.CloudServer;
import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class AwsImportTest {

    /**
     * The key pair registered with AwsServer in setUp; the tests below use an unknown key or a
     * wrong secret to get the error paths.
     */
    private static final String ACCESS_KEY = "AKIAEXAMPLEKEY";
    private static final String SECRET_KEY = "secret/example/key";

    private AwsServer aws;
    /**
     * Created only when a test opens the bucket picker, so tearDown checks for null first.
     */
    private CloudServer cloud;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        aws = AwsServer.start();
        aws.addAccount(ACCESS_KEY, SECRET_KEY);
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
    }

    @After
    public void tearDown() {
        if (cloud != null) {
            cloud.stop();
        }
    }

    /**
     * Collects the text of every TextView in the subtree in depth-first order, button labels
     * included since buttons are TextViews. The order matters because tests compare whole lists
     * such as [logs, backups].
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Clicks every TextView in the subtree whose text equals the given text, then drains the main
     * looper after each visited view.
     */
    private static void click(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the field's text directly, without key events.
     */
    private static void type(Activity activity, int field, String text) {
        ((EditText) activity.findViewById(field)).setText(text);
    }

    /** The SFTP section's S3 item (a signed-in account with an active plan has SFTP): the key form of the bucket picker. */
    private SshNavigationDrawerActivity openBucketPicker() throws Exception {
        // Later calls in the same test reuse this server and account, so the second picker in the
        // region test sees the keys kept by the first.
        if (cloud == null) {
            cloud = new CloudServer().start();
            // Signs in and upgrades the account through GroupSharingTest's helpers before any
            // activity starts.
            GroupSharingTest.paid(GroupSharingTest.signedIn(cloud));
        }
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SshNavigationDrawerActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.drawerlayout.widget.DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(android.view.Gravity.START, false);
        activity.onNavigationItemSelected(((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.nav_view))
                .getMenu().findItem(R.id.sftp_nav_item));
        drawer.closeDrawer(android.view.Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the S3 entry on the SFTP screen by its label; the assertion confirms that the key
        // form with its view buckets button is shown.
        click(activity.findViewById(R.id.content_frame), "Amazon S3");
        assertNotNull(activity.findViewById(R.id.view_buckets_button));
        return activity;
    }

    /**
     * Returns the field's error text, or null when no error is set.
     */
    private static String error(Activity activity, int field) {
        CharSequence error = ((EditText) activity.findViewById(field)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void keysListTheBucketsAndTheCheckedOneIsHandedToSftp() throws Exception {
        // Buckets are added in this order, and the list is expected to show them in the same
        // order.
        aws.addBucket(ACCESS_KEY, "logs");
        aws.addBucket(ACCESS_KEY, "backups");
        SshNavigationDrawerActivity activity = openBucketPicker();
        type(activity, R.id.editForAccessKey, ACCESS_KEY);
        type(activity, R.id.editForSecretKey, SECRET_KEY);
        activity.findViewById(R.id.view_buckets_button).performClick();

        // The bucket list replaces the key form once the AWS call returns, so the wait checks that
        // the list exists and that it holds both buckets.
        await(() -> activity.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 2);
        RecyclerView buckets = activity.findViewById(R.id.recycler_view);
        // Lays out the list so its rows exist as child views for texts to read.
        buckets.measure(0, 0);
        buckets.layout(0, 0, 1000, 1000);
        assertEquals(List.of("logs", "backups"), texts(buckets));

        click(buckets, "backups");
        List<String> sftp = texts(activity.findViewById(R.id.content_frame));
        assertTrue(sftp.toString(), sftp.contains("s3://backups (us-west-2)"));
    }

    @Test
    public void aNamedBucketIsHandedOnAndBadInputShowsItsMessages() throws Exception {
        aws.addBucket(ACCESS_KEY, "logs");
        SshNavigationDrawerActivity activity = openBucketPicker();

        activity.findViewById(R.id.view_buckets_button).performClick();
        // With both fields empty, the click sets the required-field error on the access key field.
        assertEquals(activity.getString(R.string.required_field), error(activity, R.id.editForAccessKey));

        type(activity, R.id.editForAccessKey, "AKIAUNKNOWN");
        type(activity, R.id.editForSecretKey, SECRET_KEY);
        // An unknown access key is refused, and each field then shows its own invalid message.
        activity.findViewById(R.id.view_buckets_button).performClick();
        await(() -> error(activity, R.id.editForAccessKey) != null);
        assertEquals(activity.getString(R.string.aws_s3_access_key_invalid), error(activity, R.id.editForAccessKey));
        assertEquals(activity.getString(R.string.aws_s3_secret_token_invalid), error(activity, R.id.editForSecretKey));

        // the right key with a wrong secret fails the request signature
        type(activity, R.id.editForAccessKey, ACCESS_KEY);
        type(activity, R.id.editForSecretKey, "wrong");
        activity.findViewById(R.id.view_buckets_button).performClick();
        // A wrong secret also ends with an error on the access key field; only the presence of
        // that error is checked.
        await(() -> error(activity, R.id.editForAccessKey) != null);

        type(activity, R.id.editForSecretKey, SECRET_KEY);
        type(activity, R.id.specific_bucket_name, "logs");
        activity.findViewById(R.id.view_buckets_button).performClick();
        await(() -> texts(activity.findViewById(R.id.content_frame)).contains("s3://logs (us-west-2)"));
    }

    @Test
    public void theRegionDialogSetsTheRegionAndForgettingTheKeysClearsIt() throws Exception {
        aws.addBucket(ACCESS_KEY, "logs");
        SshNavigationDrawerActivity activity = openBucketPicker();
        TextView region = activity.findViewById(R.id.regionTextView);
        assertEquals("us-west-2", region.getText().toString());

        activity.findViewById(R.id.regionLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog lists regions in the order of the Regions enum, so the position of EU_WEST_1
        // in that enum is the item index clicked.
        int euWest1 = java.util.Arrays.asList(com.amazonaws.regions.Regions.values()).indexOf(com.amazonaws.regions.Regions.EU_WEST_1);
        dialog.getListView().performItemClick(null, euWest1, euWest1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("eu-west-1", region.getText().toString());

        // kept keys: the form is filled next time and offers to forget them
        type(activity, R.id.editForAccessKey, ACCESS_KEY);
        type(activity, R.id.editForSecretKey, SECRET_KEY);
        activity.findViewById(R.id.view_buckets_button).performClick();
        // A successful listing keeps the keys and the chosen region, and the next picker reads
        // them back.
        await(() -> activity.findViewById(R.id.recycler_view) != null);

        SshNavigationDrawerActivity next = openBucketPicker();
        assertEquals(ACCESS_KEY, ((EditText) next.findViewById(R.id.editForAccessKey)).getText().toString());
        assertEquals("eu-west-1", ((TextView) next.findViewById(R.id.regionTextView)).getText().toString());
        android.view.MenuItem forget = shadowOf(next).getOptionsMenu().findItem(R.id.forget_aws_credentials);
        assertTrue(forget.isVisible());
        // Invokes the options item through the activity as the menu would, then confirms the
        // dialog that follows.
        next.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, forget);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Forgetting hides the menu item and resets the region text to the choose-region prompt.
        // It also leaves an empty stored access key, read here with an empty default.
        assertFalse(forget.isVisible());
        assertEquals(next.getString(R.string.choose_region), ((TextView) next.findViewById(R.id.regionTextView)).getText().toString());
        assertEquals(0, AppSettings.getInstance().getKeyValueStorage().read(AwsCredentialsViewModel.EC2_ACCESS_KEY_ID, new byte[0]).length);

        // typed again with no region chosen: the buckets are listed from the default region
        type(next, R.id.editForAccessKey, ACCESS_KEY);
        type(next, R.id.editForSecretKey, SECRET_KEY);
        next.findViewById(R.id.view_buckets_button).performClick();
        // With no region chosen, the listing uses the default region, where the single bucket logs
        // is found.
        await(() -> next.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) next.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);

        // the bucket list offers to forget the keys too, and the key form comes back
        android.view.MenuItem forgetListed = shadowOf(next).getOptionsMenu().findItem(R.id.forget_aws_credentials);
        assertTrue(forgetListed != null && forgetListed.isVisible());
        next.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, forgetListed);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Forgetting from the bucket list brings back the key form with its view buckets button.
        assertNotNull(next.findViewById(R.id.view_buckets_button));
        assertEquals(0, AppSettings.getInstance().getKeyValueStorage().read(AwsCredentialsViewModel.EC2_ACCESS_KEY_ID, new byte[0]).length);
    }

    @Test
    public void ec2InstancesBecomeHostsInTheAwsGroupAndKeptKeysLockTheForm() throws Exception {
        Map<String, String> webTags = new HashMap<>();
        webTags.put("Name", "web");
        // Two instances are in us-west-2 and one is in eu-west-1; the result text below counts 2
        // imported hosts.
        aws.addInstance(ACCESS_KEY, "us-west-2", "t2.micro", "10.0.0.5", "ec2-1.compute.example", webTags);
        aws.addInstance(ACCESS_KEY, "us-west-2", "t3.small", "10.0.0.6", null, new HashMap<>());
        aws.addInstance(ACCESS_KEY, "eu-west-1", "t3.small", "10.1.0.7", null, new HashMap<>());

        // The action_aws action opens CloudServersActivity on the AWS form used below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudServersActivity.class).setAction("action_aws");
        FragmentActivity activity = Robolectric.buildActivity(CloudServersActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.import_button).performClick();
        assertEquals(activity.getString(R.string.required_field), error(activity, R.id.editForAccessKey));

        type(activity, R.id.editForAccessKey, ACCESS_KEY);
        type(activity, R.id.editForSecretKey, "wrong");
        activity.findViewById(R.id.import_button).performClick();
        await(() -> error(activity, R.id.editForSecretKey) != null);
        // On this form a wrong secret is reported on the secret field.
        assertEquals(activity.getString(R.string.error_wrong_access_secret), error(activity, R.id.editForSecretKey));

        type(activity, R.id.editForSecretKey, SECRET_KEY);
        activity.findViewById(R.id.import_button).performClick();
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AwsImportResultFragment);
        Fragment result = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(texts(result.requireView()).contains("2 hosts imported from AWS"));

        // The import created the aws group, first in the list. The first host takes its title from
        // the Name tag and its address from the public DNS name; the second has no DNS name, so
        // its address is the listed IP.
        List<GroupDBModel> groups = AppDependencies.getInstance().getGroupDbAdapter().getItemList(null);
        assertEquals("aws", groups.get(0).getTitle());
        List<HostDBModel> hosts = AppDependencies.getInstance().getHostsDbAdapter().getItemsListByGroupId(groups.get(0).getIdInDatabase());
        assertEquals("web", hosts.get(0).getTitle());
        assertEquals("ec2-1.compute.example", hosts.get(0).getAddress());
        assertEquals("10.0.0.6", hosts.get(1).getAddress());

        // Reopening with the same intent shows the kept access key filled in, disabled and with no
        // error.
        FragmentActivity again = Robolectric.buildActivity(CloudServersActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        EditText accessKey = again.findViewById(R.id.editForAccessKey);
        assertEquals(ACCESS_KEY, accessKey.getText().toString());
        assertFalse(accessKey.isEnabled());
        assertNull(accessKey.getError());
    }
}
