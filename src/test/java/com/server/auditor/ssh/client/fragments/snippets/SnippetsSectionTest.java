/*
 * Tests the Snippets section for a signed-in, paid account. setUp points the app's Retrofit base
 * URL at a local CloudServer, saves the account's API key, makes the plan paid and stores three
 * hosts. openSnippets opens the section through the navigation drawer. The helpers then find views
 * by their exact text in whichever fragment fills content_frame. One test picks default hosts for
 * a new snippet and checks the saved snippet-host links, and the other edits a stored
 * port-knocking item.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.applock.ApiKeyStorage;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.database.models.SnippetHostDBModel;
import com.server.auditor.ssh.client.navigation.GroupSharingTest;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.CloudServer;
import standin.keystore.AndroidKeyStoreProvider;

/**
 * The Snippets section of a paid account (its plan fetched from the cloud stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class SnippetsSectionTest {

    private CloudServer cloud;
    private SshNavigationDrawerActivity main;
    /**
     * Local ids of the "web" and "db" hosts, used to check the saved links and the port-knocking
     * host.
     */
    private long web;
    private long db;

    @Before
    public void setUp() throws Exception {
        AndroidKeyStoreProvider.install();
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
        cloud = new CloudServer().start();
        // The app's Retrofit clients read this system property, so their requests go to the local
        // CloudServer.
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, cloud.baseUrl());
        CloudServer.Account account = cloud.createAccount("ada@example.com");
        // Saving the API key makes the app act as this account without going through the login
        // screen.
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().getKeyValueStorage(),
                new ApiKey(account.username, account.apiKey, account.salt, account.hmacSalt));
        GroupSharingTest.paid(account);
        web = AppDependencies.getInstance().getHostsDbAdapter().add(new HostDBModel("web", "10.0.0.1", null, null, null));
        db = AppDependencies.getInstance().getHostsDbAdapter().add(new HostDBModel("db", "10.0.0.2", null, null, null));
        // "mail" is stored but never picked, so the check that exactly two links exist also shows
        // that unpicked hosts get none.
        AppDependencies.getInstance().getHostsDbAdapter().add(new HostDBModel("mail", "10.0.0.3", null, null, null));
    }

    @After
    public void tearDown() {
        cloud.stop();
    }

    private void openSnippets() {
        main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        // The main looper is idled once after setup and again after navigation, so each fragment
        // change is done before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.snippets_nav_item));
        drawer.closeDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Looked up again on each call because navigation replaces the fragment in content_frame
     * between steps.
     */
    private Fragment screen() {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Walks the tree depth first and collects every TextView it meets. That includes subclasses
     * such as CheckBox and EditText, which lets the host checkboxes be found by their labels.
     */
    private static List<TextView> shown(View root, List<TextView> found) {
        if (root instanceof TextView) {
            found.add((TextView) root);
        }
        // The instanceof test sits in the loop condition, so a view that is not a group skips the
        // loop entirely.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            shown(((ViewGroup) root).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Returns the first view in traversal order whose text equals the given text exactly, and
     * throws an AssertionError naming the text when none does.
     */
    private TextView shown(String text) {
        for (TextView view : shown(screen().requireView(), new ArrayList<>())) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        throw new AssertionError(text + " is not shown");
    }

    /**
     * Idling after the click lets any navigation it started finish before the caller reads
     * screen().
     */
    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoDefaultHostsPickedAreShownInTheEditorAndSavedWithTheSnippet() {
        openSnippets();
        click(shown(main.getString(R.string.snippet_new)));
        click(screen().requireView().findViewById(R.id.default_hosts_picker_layout));
        // Tapping the default-hosts field replaces the snippet editor with the host picker in
        // content_frame.
        assertTrue(screen() instanceof SnippetHostsPickerFragment);
        ((CheckBox) shown("web")).setChecked(true);
        ((CheckBox) shown("db")).setChecked(true);
        // Done returns to the snippet editor, which now shows the picked hosts.
        click(screen().requireView().findViewById(R.id.done_button));

        assertTrue(screen() instanceof CreateSnippetFragment);
        // The two picked names appear as "web, db", joined by a comma and a space.
        assertEquals("web, db", ((TextView) screen().requireView().findViewById(R.id.default_hosts_picker)).getText().toString());
        ((EditText) screen().requireView().findViewById(R.id.editForSnippetScript)).setText("uptime");
        screen().onOptionsItemSelected(new RoboMenuItem(R.id.save_item));

        // The snippet saved just before is the only one in the table.
        SnippetDBModel snippet = AppDependencies.getInstance().getSnippetDbAdapter().getItemListWhichNotDeleted().get(0);
        List<SnippetHostDBModel> links = AppDependencies.getInstance().getSnippetHostDbAdapter().getItemListWhichNotDeleted();
        assertEquals(2, links.size());
        // Each link pairs the saved snippet's database id with a host id, one link for "web" and
        // one for "db".
        assertTrue(links.contains(new SnippetHostDBModel(snippet.getIdInDatabase(), web)));
        assertTrue(links.contains(new SnippetHostDBModel(snippet.getIdInDatabase(), db)));
    }

    @Test
    public void aPortKnockingItemIsListedAndItsEditorSavesTheEdits() {
        // A port-knocking record tied to the "web" host is stored before the section opens, so it
        // is listed under its title.
        long id = AppDependencies.getInstance().getPortKnockingDbAdapter().add(new PortKnockingDBModel(web, "knock web", "7000 8000"));
        openSnippets();
        click(shown("knock web"));

        assertTrue(screen() instanceof CreatePortKnockingFragment);
        EditText expression = screen().requireView().findViewById(R.id.port_knocking_expression);
        assertEquals("7000 8000", expression.getText().toString());
        expression.setText("7000 9000");
        click(screen().requireView().findViewById(R.id.save_button));

        PortKnockingDBModel saved = AppDependencies.getInstance().getPortKnockingDbAdapter().getItemByLocalId(id);
        assertEquals("knock web", saved.getTitle());
        assertEquals("7000 9000", saved.getExpression());
        // getHostId returns a boxed Long, so the expected id is boxed too; the host link survives
        // the edit unchanged.
        assertEquals(Long.valueOf(web), saved.getHostId());
    }
}
