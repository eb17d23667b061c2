package com.server.auditor.ssh.client.iaas.digitalocean;

import static com.server.auditor.ssh.client.navigation.GroupSharingTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.applock.ApiKeyStorage;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.fragments.editors.EditorScreensTest;
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity;
import com.server.auditor.ssh.client.iaas.base.CloudServersActivity;
import com.server.auditor.ssh.client.iaas.digitalocean.fragments.DigitalOceanImportResultFragment;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.cloud.CloudServer;
import standin.digitalocean.DigitalOceanServer;
import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class DigitalOceanImportTest {

    private CloudServer cloud;
    private DigitalOceanServer digitalOcean;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        cloud = new CloudServer().start();
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, cloud.baseUrl());
        digitalOcean = new DigitalOceanServer().start();
        System.setProperty(RetrofitHelper.DIGITAL_OCEAN_URL_PROPERTY, digitalOcean.baseUrl());
        CloudServer.Account account = cloud.createAccount("ada@example.com");
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().getKeyValueStorage(),
                new ApiKey(account.username, account.apiKey, account.salt, account.hmacSalt));
    }

    @After
    public void tearDown() {
        digitalOcean.stop();
        cloud.stop();
    }

    private static String tokenError(FragmentActivity activity) {
        CharSequence error = ((EditText) activity.findViewById(R.id.editForToken)).getError();
        return error == null ? null : error.toString();
    }

    private static void importWith(FragmentActivity activity, String token) {
        ((EditText) activity.findViewById(R.id.editForToken)).setText(token);
        activity.findViewById(R.id.import_button).performClick();
    }

    @Test
    public void theTokensDropletsBecomeHostsInTheDigitalOceanGroup() throws Exception {
        digitalOcean.addDroplet("do-token", "web", "s-1vcpu-1gb", "nyc3", "203.0.113.10", "10.10.0.2");
        digitalOcean.addDroplet("do-token", "db", "s-2vcpu-4gb", "ams3", "203.0.113.11", "10.10.0.3");

        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        await(() -> AppSettings.getInstance().getPreferences().getString("key_account_user_type", null) != null);
        profile.findViewById(R.id.importDigitalOceanLinLay).performClick();
        Intent started = shadowOf(profile).getNextStartedActivity();
        assertEquals("action_do", started.getAction());
        FragmentActivity activity = Robolectric.buildActivity(CloudServersActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        importWith(activity, "");
        assertEquals(activity.getString(R.string.required_field), tokenError(activity));

        String live = System.getProperty(RetrofitHelper.DIGITAL_OCEAN_URL_PROPERTY);
        System.setProperty(RetrofitHelper.DIGITAL_OCEAN_URL_PROPERTY, "http://127.0.0.1:" + EditorScreensTest.freePort() + "/");
        importWith(activity, "do-token");
        await(() -> tokenError(activity) != null);
        assertEquals(activity.getString(R.string.toast_internet_available), tokenError(activity));
        System.setProperty(RetrofitHelper.DIGITAL_OCEAN_URL_PROPERTY, live);

        importWith(activity, "wrong-token");
        await(() -> activity.getString(R.string.error_wrong_digital_ocean_token).equals(tokenError(activity)));

        importWith(activity, "do-token");
        await(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof DigitalOceanImportResultFragment);
        Fragment result = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("2 hosts imported from DigitalOcean",
                ((TextView) result.requireView().findViewById(R.id.screen_title)).getText().toString());

        List<GroupDBModel> groups = AppDependencies.getInstance().getGroupDbAdapter().getItemList(null);
        assertEquals("DigitalOcean", groups.get(0).getTitle());
        List<HostDBModel> hosts = AppDependencies.getInstance().getHostsDbAdapter().getItemsListByGroupId(groups.get(0).getIdInDatabase());
        assertEquals(2, hosts.size());
        assertEquals("web", hosts.get(0).getTitle());
        assertEquals("203.0.113.10", hosts.get(0).getAddress());
        assertEquals("db", hosts.get(1).getTitle());
        assertEquals("203.0.113.11", hosts.get(1).getAddress());
    }
}
