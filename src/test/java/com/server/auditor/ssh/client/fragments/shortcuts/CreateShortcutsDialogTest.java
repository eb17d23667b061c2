/*
 * Tests the dialog that builds a keyboard shortcut from terminal keys. A telnet link to a port
 * with no listener opens TerminalActivity with its extra-keys bar. The bar's last key opens the
 * "create_shortcuts" dialog. The test taps keys to show how repeats, an early save and the
 * function keys of a free account are handled. It then saves a four-key shortcut and checks the
 * database row and the keys added to the bar. tap lays out the key grid before each search, so
 * keys can be clicked by their label.
 */
package com.server.auditor.ssh.client.fragments.shortcuts;

import static com.server.auditor.ssh.client.ssh.terminal.TerminalActivityTest.startFresh;
import static com.server.auditor.ssh.client.ssh.terminal.TerminalActivityTest.openLink;
import static com.server.auditor.ssh.client.ssh.terminal.TerminalActivityTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.ssh.terminal.TerminalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.List;


@RunWith(RobolectricTestRunner.class)
public class CreateShortcutsDialogTest {

    @Before
    public void setUp() {
        startFresh();
    }

    @After
    public void tearDown() {
        SessionManager.getInstance().disconnectAllTerminalSessions();
    }

    @Test
    public void aShortcutOfFourDifferentKeysIsStoredAndJoinsTheKeyBar() throws IOException {
        // Binding port 0 lets the system choose a free port, and the socket is closed right away.
        // The telnet session then aims at a port that nothing listens on, and the test needs no
        // server.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        TerminalActivity activity = openLink("telnet://127.0.0.1:" + closedPort);
        LinearLayout keyBar = activity.findViewById(R.id.additional_keyboard_keys);
        int keysBefore = keyBar.getChildCount();
        // The last child of the key bar is the key that opens the shortcut dialog.
        keyBar.getChildAt(keysBefore - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("create_shortcuts");
        RecyclerView keys = dialog.requireView().findViewById(R.id.grid_view_keys);

        tap(keys, "Esc");
        tap(keys, "Tab");
        tap(keys, "Esc");
        // Tapping "Esc" a second time is refused with the "already in group" toast, so the
        // shortcut still holds just Esc and Tab.
        assertEquals(activity.getString(R.string.shortcut_already_in_group), ShadowToast.getTextOfLatestToast());

        // Saving with only Esc and Tab entered is refused with the empty-error toast, and nothing
        // reaches the database.
        dialog.requireView().findViewById(R.id.save).performClick();
        assertEquals(activity.getString(R.string.shortcuts_edit_empty_error_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(AppDependencies.getInstance().getShortcutsTrainDbAdapter().getItemListWhichNotDeleted().isEmpty());

        // a free account's function keys ask for the upgrade instead
        tap(keys, "F1");
        assertNotNull(started(OnboardingActivity.class));

        tap(keys, "↑");
        tap(keys, "↓");
        // After Esc, Tab and ↑, the ↓ key lands in the fourth slot, key_edit4. The refused repeat
        // of Esc and the F1 tap took no slot.
        assertEquals("↓", ((TextView) dialog.requireView().findViewById(R.id.key_edit4)).getText().toString());
        dialog.requireView().findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<ShortcutsTrainDBModel> stored = AppDependencies.getInstance().getShortcutsTrainDbAdapter().getItemListWhichNotDeleted();
        assertEquals(1, stored.size());
        // The stored keys keep the tap order, and only the four accepted taps appear.
        assertArrayEquals(new String[]{"Esc", "Tab", "↑", "↓"}, stored.get(0).getKeys());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("create_shortcuts"));
        // A saved shortcut adds four children to the key bar, and the child at index keysBefore +
        // 2 shows "↓".
        assertEquals(keysBefore + 4, keyBar.getChildCount());
        assertEquals("↓", ((TextView) keyBar.getChildAt(keysBefore + 2)).getText().toString());
    }

    /**
     * RecyclerView creates item views only during layout, and Robolectric does not lay views out
     * by itself. So the grid is measured and laid out at a fixed 1080x1920 before each search.
     * Only items attached at that size can be found, and each must be a TextView for the cast. A
     * label that is not found throws an AssertionError that names the key.
     */
    private static void tap(RecyclerView keys, String key) {
        keys.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        keys.layout(0, 0, 1080, 1920);
        for (int i = 0; i < keys.getChildCount(); i++) {
            View item = keys.getChildAt(i);
            if (key.equals(((TextView) item).getText().toString())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no key " + key);
    }
}
