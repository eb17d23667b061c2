/*
 * Checks the serial-connection entry points on the Terminals screen. A signed-in free account sees
 * the serial promo item, which starts OnboardingActivity. Once the same account is made paid, the
 * menu swaps to the real serial item. That item opens a form filled with stored defaults, and its
 * connect button starts a serial terminal session. The helpers run in order: openTerminals
 * attaches a USB device and shows Terminals, then connectWithTheStoredDefaults drives the form and
 * checks the resulting session. Sessions live in the SessionManager singleton, so tearDown ends
 * them to keep later tests' session counts accurate.
 */
package com.server.auditor.ssh.client.fragments.serial;

import static com.server.auditor.ssh.client.ssh.terminal.TerminalActivityTest.startFresh;
import static com.server.auditor.ssh.client.ssh.terminal.TerminalActivityTest.started;
import static com.server.auditor.ssh.client.ssh.terminal.TerminalActivityTest.waitUntil;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.paid;
import static com.server.auditor.ssh.client.navigation.GroupSharingTest.signedIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalSession;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

import standin.cloud.CloudServer;


@RunWith(RobolectricTestRunner.class)
public class SerialConnectParametersTest {

    @Before
    public void setUp() {
        startFresh();
    }

    @After
    public void tearDown() {
        // SessionManager is a process-wide singleton, so sessions opened here would outlive the
        // test; the next test's check that exactly one session id exists depends on this cleanup.
        SessionManager.getInstance().disconnectAllTerminalSessions();
    }

    @Test
    public void aFreeAccountGetsTheSerialPromoAndAPaidOneTheSerialItemWithTheStoredDefaultsWhichConnects() throws Exception {
        // The try/finally stops the server even when an assertion fails, so a failing run does not
        // leave it running for the next test.
        CloudServer cloud = new CloudServer().start();
        try {
            CloudServer.Account account = signedIn(cloud);
            SshNavigationDrawerActivity activity = openTerminals();
            Menu menu = shadowOf(activity).getOptionsMenu();
            // A free account gets the promo item in place of the serial item; the pair of
            // assertions is flipped after the plan becomes paid.
            assertFalse(menu.findItem(R.id.serial_connect).isVisible());
            assertTrue(menu.findItem(R.id.serial_connect_promo).isVisible());
            shadowOf(activity).clickMenuItem(R.id.serial_connect_promo);
            ShadowActivity.IntentForResult promo = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(OnboardingActivity.class.getName(), promo.intent.getComponent().getClassName());
            // The promo starts OnboardingActivity for a result with request code 119, and both the
            // target class and that code are pinned here.
            assertEquals(119, promo.requestCode);

            paid(account);
            // The paid plan reaches the app asynchronously, so the menu is polled until the serial
            // item turns visible instead of being checked once.
            waitUntil(() -> shadowOf(activity).getOptionsMenu().findItem(R.id.serial_connect).isVisible(), "the serial item shows");
            // The options menu is read again after the plan change, and the earlier reference is
            // not reused.
            menu = shadowOf(activity).getOptionsMenu();
            assertTrue(menu.findItem(R.id.serial_connect).isVisible());
            assertFalse(menu.findItem(R.id.serial_connect_promo).isVisible());
            connectWithTheStoredDefaults(activity);
        } finally {
            cloud.stop();
        }
    }

    /**
     * Sets up USB host support and one attached device before the activity is built, so the serial
     * form later finds a cable and hides its no-cable stub. In ShadowUsbManager, the second
     * argument of addOrUpdateUsbDevice grants permission for that device.
     */
    private static SshNavigationDrawerActivity openTerminals() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usbDevice("Cable Maker"), true);

        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened and closed with animation off, as a user's tap would do but without
        // waiting on animations, around selecting the Terminals item.
        drawer.openDrawer(Gravity.START, false);
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.terminals_nav_item));
        drawer.closeDrawer(Gravity.START, false);
        // Idling the main looper runs the queued fragment work, so content_frame holds the
        // Terminals screen when the caller inspects the menu.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Opens the serial form from the menu, asserts every stored default shown on it, then
     * connects. The numbers read back from the session's SerialProperties match the form: 9600
     * baud, 8 data bits, 1 stop bit, and 0 for both no parity and flow control "None".
     */
    private static void connectWithTheStoredDefaults(SshNavigationDrawerActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.serial_connect);
        shadowOf(Looper.getMainLooper()).idle();

        // requireView throws when the fragment in content_frame has no view, so a failed
        // navigation shows up as an exception here and not as a later null.
        View screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
        assertEquals("9600", ((TextView) screen.findViewById(R.id.baud_rate_input_field)).getText().toString());
        assertEquals("None", ((TextView) screen.findViewById(R.id.control_flow_input)).getText().toString());
        assertEquals(R.id.eight_data_bits, ((RadioGroup) screen.findViewById(R.id.data_bits_segments)).getCheckedRadioButtonId());
        assertEquals(R.id.one_stop_data_bit, ((RadioGroup) screen.findViewById(R.id.stop_bits_segments)).getCheckedRadioButtonId());
        assertEquals(R.id.no_parity, ((RadioGroup) screen.findViewById(R.id.parity_segments)).getCheckedRadioButtonId());
        // The stub stays hidden because openTerminals attached one device; with none attached this
        // assertion is the one that fails.
        assertEquals(View.GONE, screen.findViewById(R.id.no_serial_cable_stub).getVisibility());

        screen.findViewById(R.id.connect_via_serial).performClick();
        List<Integer> ids = SessionManager.getInstance().getTerminalSessionIds();
        assertEquals(1, ids.size());
        TerminalSession session = SessionManager.getInstance().getTerminalSession(ids.get(0));
        assertEquals(ConnectionType.serial, session.getConnection().getType());
        // The alias equals the manufacturer string handed to usbDevice in openTerminals, "Cable
        // Maker".
        assertEquals("Cable Maker", session.getConnection().getAlias());
        // The connection behind a serial session is a Host, which carries the SerialProperties
        // read below.
        SerialProperties properties = ((Host) session.getConnection()).getSerialProperties();
        assertEquals(9600, properties.getBaudRate());
        assertEquals(8, properties.getDataBits());
        assertEquals(1, properties.getStopBits());
        assertEquals(0, properties.getParity());
        assertEquals(0, properties.getFlowControl());
        waitUntil(() -> session.getState() == TerminalSession.State.connected, "the serial session connects");
        // The session output is passed as the assertion message, so a failure prints what the
        // terminal actually received.
        assertTrue(session.getOutput(), session.getOutput().contains("9600 baud"));
        assertNotNull(started(TerminalActivity.class));
    }

    /** A USB device as the platform reports an attached one. */
    private static UsbDevice usbDevice(String manufacturer) {
        // UsbDevice has no public constructor, so it is built reflectively. The ClassParameter
        // list must match the constructor's parameter types in exact order, or callConstructor
        // fails. The list is a device path, two ids, three int zeros, manufacturer, product name,
        // version, an empty configuration array, a serial-number reader and five false flags.
        return ReflectionHelpers.callConstructor(UsbDevice.class,
                ClassParameter.from(String.class, "/dev/bus/usb/001/002"),
                ClassParameter.from(int.class, 0x0403), ClassParameter.from(int.class, 0x6001),
                ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0), ClassParameter.from(int.class, 0),
                ClassParameter.from(String.class, manufacturer), ClassParameter.from(String.class, "USB serial cable"),
                ClassParameter.from(String.class, "1.0"), ClassParameter.from(UsbConfiguration[].class, new UsbConfiguration[0]),
                ClassParameter.from(IUsbSerialReader.class, new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        // The reader gives the same serial "0001" whatever package asks.
                        return "0001";
                    }
                }),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
    }
}
