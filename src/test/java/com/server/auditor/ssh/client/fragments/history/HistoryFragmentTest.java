/*
 * Checks the History section in two ways. A standalone HistoryFragment lists stored
 * last-connection rows under a day header, with the newer one first. In a full run, an ssh link
 * opens a session to a local server from TerminalActivityTest.startEchoServer, that connection
 * appears under Today, and its details can be saved as a host. Both tests poll with short sleeps
 * and main-looper idles until the expected row count arrives, then lay the RecyclerView out so
 * view holders exist for the checks.
 */
package com.server.auditor.ssh.client.fragments.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.LastConnectionDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.fragments.editors.remote.HostEditorFragment;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivityTest;

import org.apache.sshd.server.SshServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
    }

    @Test
    public void historySectionListsPastConnectionsUnderTheirDay() throws InterruptedException {
        AppDependencies deps = AppDependencies.getInstance();
        long web = deps.getHostsDbAdapter().add(new HostDBModel("web", "10.0.0.1", null, null, null));
        long db = deps.getHostsDbAdapter().add(new HostDBModel("db", "10.0.0.2", null, null, null));
        // Connection times are stored as text in this pattern; web's connection is set one minute
        // older than db's.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        long now = System.currentTimeMillis();
        deps.getLastConnectionDbAdapter().add(new LastConnectionDBModel(web, "ssh", format.format(new Date(now - 60_000))));
        deps.getLastConnectionDbAdapter().add(new LastConnectionDBModel(db, "ssh", format.format(new Date(now))));

        // A plain AppCompatActivity hosts the fragment alone, and the app theme is set before
        // setup so the fragment's views inflate with it.
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        HistoryFragment fragment = new HistoryFragment();
        // commitNow attaches the fragment synchronously, so its view exists on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        RecyclerView list = fragment.requireView().findViewById(R.id.recycler_view);
        // Rows load asynchronously, so this waits up to about 5 seconds (100 rounds of 50 ms) for
        // three items: one header plus two connections; the assertions below still fail if they
        // never arrive.
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without measure and layout no view holders are bound and
        // findViewHolderForAdapterPosition returns null; a 1080 by 1920 frame leaves room for all
        // three rows.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);

        assertEquals(3, list.getAdapter().getItemCount());
        // Position 0 has view type 0, the day header, and db, the newer connection, is listed
        // before web.
        assertEquals(0, list.getAdapter().getItemViewType(0));
        assertEquals("db", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.header_text)).getText().toString());
        assertEquals("web", ((TextView) list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.header_text)).getText().toString());
    }

    @Test
    public void aLinkConnectionIsListedTodayAndItsDetailsAddItToHosts() throws Exception {
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
        SshServer server = TerminalActivityTest.startEchoServer();
        try {
            // Launching with the ssh link and password extra opens a session to the local server;
            // the loop then waits up to about 10 seconds (200 rounds of 50 ms) for a
            // last-connection row to be recorded.
            SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("ssh://user@127.0.0.1:" + server.getPort()))
                            .putExtra("com.serverauditor.password", "secret")).setup().get();
            for (int i = 0; i < 200 && AppDependencies.getInstance().getLastConnectionDbAdapter().getItemList(null).isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
            drawer.openDrawer(Gravity.START, false);
            main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.histories_nav_item));
            drawer.closeDrawer(Gravity.START, false);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = main.findViewById(R.id.recycler_view);
            // Two items are expected: a Today header and the single connection, shown by its
            // address.
            for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 2; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("Today", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.header_text)).getText().toString());
            assertEquals("127.0.0.1", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.header_text)).getText().toString());

            // Tapping the row opens HistoryDetailsFragment in the content frame, and it shows the
            // server's port.
            list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.clickable_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            HistoryDetailsFragment details = (HistoryDetailsFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            assertEquals(String.valueOf(server.getPort()), ((TextView) details.requireView().findViewById(R.id.port_value)).getText().toString());
            // Add to host opens the host editor in the content frame; its password field is filled
            // before saving.
            details.onOptionsItemSelected(new RoboMenuItem(R.id.add_to_host));
            shadowOf(Looper.getMainLooper()).idle();
            HostEditorFragment editor = (HostEditorFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            ((EditText) editor.requireView().findViewById(R.id.host_password)).setText("secret");
            editor.requireView().findViewById(R.id.save_button).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The saved host keeps the address, port and username from the link.
            HostDBModel host = AppDependencies.getInstance().getHostsDbAdapter().getItemListWhichNotDeleted().get(0);
            assertEquals("127.0.0.1", host.getAddress());
            SshRemoteConfigDBModel config = AppDependencies.getInstance().getSshConfigDbAdapter().getItemByLocalId(host.getSshConfigId());
            assertEquals(Integer.valueOf(server.getPort()), config.getPort());
            assertEquals("user", AppDependencies.getInstance().getIdentityDbAdapter().getItemByLocalId(config.getIdentityId()).getUsername());
        } finally {
            // Sessions are disconnected before the server stops, and both steps run even when an
            // assertion fails.
            SessionManager.getInstance().disconnectAllTerminalSessions();
            server.stop(true);
        }
    }
}
