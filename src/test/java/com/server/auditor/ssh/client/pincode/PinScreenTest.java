/*
 * Robolectric tests of PinScreenActivity in its set, confirm, enter and pattern modes, driven
 * through the real keypad and pattern grid. open builds a screen from an intent and drains the
 * main looper. press clicks keypad buttons and draw sends touch gestures across the grid.
 * comeBackAfter pauses the main screen, moves the looper clock forward, resumes it and looks among
 * the started activities for a lock screen. setPin stores a four-digit PIN through the set flow
 * before the main screen starts, so the later lock checks test against it.
 */
package com.server.auditor.ssh.client.pincode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.applock.ApiKeyStorage;
import com.server.auditor.ssh.client.crypto.HexCodec;
import com.server.auditor.ssh.client.fragments.loginregistration.LoginActivity;
import com.server.auditor.ssh.client.keymanager.SshKeyGenActivity;
import com.server.auditor.ssh.client.keystorage.KeyValueStorage;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class PinScreenTest {

    /**
     * Indexed by digit value, so DIGITS[7] is the button for 7.
     */
    private static final int[] DIGITS = {R.id.buttonNumPin0, R.id.buttonNumPin1, R.id.buttonNumPin2, R.id.buttonNumPin3,
            R.id.buttonNumPin4, R.id.buttonNumPin5, R.id.buttonNumPin6, R.id.buttonNumPin7, R.id.buttonNumPin8, R.id.buttonNumPin9};

    /**
     * -1 cannot collide with a digit index from 0 to 9; press sends it to the backspace button.
     */
    private static final int DELETE = -1;

    @Before
    public void setUp() {
        // The keystore provider must be installed before anything touches key storage. Onboarding
        // is marked as done before any screen starts.
        AndroidKeyStoreProvider.install();
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
    }

    private static KeyValueStorage storage() {
        return AppSettings.getInstance().getKeyValueStorage();
    }

    private static void idle() {
        // Runs every task queued on the paused main looper, so posted UI updates have happened
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent lockScreen(String action) {
        return new Intent(RuntimeEnvironment.getApplication(), PinScreenActivity.class).setAction(action);
    }

    private static PinScreenActivity open(Intent intent) {
        // setup takes the activity through create, start and resume.
        PinScreenActivity screen = Robolectric.buildActivity(PinScreenActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private static void press(Activity screen, int... keys) {
        for (int key : keys) {
            screen.findViewById(key == DELETE ? R.id.buttonBackSpace : DIGITS[key]).performClick();
            idle();
        }
    }

    /**
     * Draws through the grid's dots, numbered 0-8 row by row.
     */
    private static void draw(Activity screen, int... dots) {
        View grid = screen.findViewById(R.id.lock_pattern_view);
        // Declared outside the loop so the closing ACTION_UP lands on the last dot; with no dots
        // it would land at 0,0.
        float x = 0;
        float y = 0;
        for (int i = 0; i < dots.length; i++) {
            // Integer division picks the row before 0.5 is added. For example, dot 5 is column 2
            // and row 1, giving x = 2.5 × width / 3 and y = 1.5 × height / 3, the centre of the
            // middle-right cell.
            x = (dots[i] % 3 + 0.5f) * grid.getWidth() / 3;
            y = (dots[i] / 3 + 0.5f) * grid.getHeight() / 3;
            // The first dot presses down and the rest move, making one continuous stroke; event
            // times stay 0.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void setPin(int... digits) {
        // In set mode the PIN is typed twice; matching entries finish the screen.
        PinScreenActivity screen = open(lockScreen("pin_screen_action_set_4"));
        press(screen, digits);
        press(screen, digits);
        assertTrue(screen.isFinishing());
    }

    private static ActivityController<SshNavigationDrawerActivity> startMain(Intent intent) {
        ActivityController<SshNavigationDrawerActivity> main = Robolectric.buildActivity(SshNavigationDrawerActivity.class, intent).setup();
        idle();
        // Clears what start-up launched, so comeBackAfter sees only what the resume starts.
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    private static ActivityController<SshNavigationDrawerActivity> startMain() {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), SshNavigationDrawerActivity.class));
    }

    /**
     * The main screen goes away and comes back after the given minutes; returns the lock screen
     * it then opened, or null.
     */
    private static Intent comeBackAfter(ActivityController<SshNavigationDrawerActivity> main, int minutes) {
        main.pause();
        // idleFor moves the looper clock forward by the absence and runs any tasks that fall due
        // while the screen is paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        main.resume();
        idle();
        Intent started;
        // Drains the started intents, skipping those for other activities, and returns the first
        // one aimed at PinScreenActivity.
        while ((started = shadowOf(main.get()).getNextStartedActivity()) != null) {
            if (PinScreenActivity.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void settingAPinAsksItTwiceAMismatchStartsOverAndAMatchStoresItsHash() {
        SshNavigationDrawerActivity main = startMain().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // Settings is reached as a user would: through the drawer's settings item.
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.settings_nav_item));
        drawer.closeDrawer(Gravity.START, false);
        idle();
        View settings = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
        ArrayList<View> items = new ArrayList<>();
        settings.findViewsWithText(items, main.getString(R.string.set_new_code), View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view in settings whose text matches set_new_code.
        items.get(0).performClick();
        PinScreenActivity screen = open(shadowOf(main).getNextStartedActivity());
        assertEquals(screen.getString(R.string.set_new_code), text(screen, R.id.textInPinScreen));
        // The fifth dot is hidden, which shows the four-digit layout.
        assertEquals(View.GONE, screen.findViewById(R.id.imageDot5).getVisibility());
        press(screen, 1, 2, 3, 4);
        assertEquals(screen.getString(R.string.repeat_code), text(screen, R.id.textInPinScreen));
        // A different second entry is a mismatch.
        press(screen, 4, 3, 2, 1);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.error_text).getVisibility());
        assertEquals(screen.getString(R.string.pin_code_mismatch), text(screen, R.id.error_text));
        assertEquals(screen.getString(R.string.set_new_code), text(screen, R.id.textInPinScreen));
        // After a mismatch the flow returns to the first step and the input is empty, so the first
        // dot is hidden again.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageDot1).getVisibility());
        assertFalse(screen.isFinishing());

        press(screen, 5, 6, 7, 8);
        press(screen, 5, 6, 7, 8);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The value under the protection's storage key, decoded as UTF-8, is the SHA-256 hex of
        // the digits and not the digits themselves. An empty array is the fallback when nothing is
        // stored.
        String stored = new String(storage().read(new FourDigitPinProtection(storage()).getStorageKey(), new byte[0]), StandardCharsets.UTF_8);
        assertEquals(HexCodec.getSHA256("5678"), stored);
        assertTrue(new PinCodeChecker().isPinSet(storage()));
        assertTrue(TermiusApplication.isLockTimerEnabled());
    }

    @Test
    public void comingBackAfterTheLockTimeAsksThePinAndTheRightDigitsOpenTheMainScreen() {
        setPin(1, 2, 3, 4);
        ActivityController<SshNavigationDrawerActivity> main = startMain();
        // A four-minute absence starts no lock screen; a five-minute one does.
        assertNull(comeBackAfter(main, 4));
        Intent lock = comeBackAfter(main, 5);
        assertNotNull(lock);
        assertTrue(TermiusApplication.isLockScreenShown());

        PinScreenActivity screen = open(lock);
        assertEquals(screen.getString(R.string.ssh_pin_code_enter_passcode_title), text(screen, R.id.textInPinScreen));
        // Deleting on empty input does nothing, then 9 fills the first dot; the second DELETE
        // below is again on empty input.
        press(screen, DELETE, 9);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageDot1).getVisibility());
        press(screen, DELETE, DELETE);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageDot1).getVisibility());
        // A full wrong PIN shows pin_code_wrong and clears the dots.
        press(screen, 9, 9, 9, 9);
        assertEquals(screen.getString(R.string.pin_code_wrong), text(screen, R.id.error_text));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.imageDot4).getVisibility());
        // Back does not dismiss the lock screen when a PIN is being entered.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        press(screen, 1, 2, 3, 4);
        assertTrue(screen.isFinishing());
        // The right PIN closes the lock screen, starts the main screen and clears the lock-shown
        // flag.
        assertEquals(SshNavigationDrawerActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(TermiusApplication.isLockScreenShown());
    }

    @Test
    public void keyGeneratorShowsThePassphraseOnlyAfterTheRightPin() {
        setPin(1, 2, 3, 4);
        SshKeyGenActivity generator = Robolectric.buildActivity(SshKeyGenActivity.class).setup().get();
        generator.findViewById(R.id.pass_lock_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(generator).getNextStartedActivityForResult();
        // The key generator asks for a PIN confirmation with request code 100 and the four-digit
        // confirm action.
        assertEquals(100, request.requestCode);
        assertEquals("pin_screen_action_confirm_4", request.intent.getAction());

        PinScreenActivity cancelled = open(request.intent);
        // In confirm mode, back cancels with RESULT_CANCELED.
        cancelled.onBackPressed();
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        PinScreenActivity screen = open(request.intent);
        press(screen, 1, 2, 3, 4);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // receiveResult delivers the OK result to the generator by hand, and its toggle then turns
        // checked.
        shadowOf(generator).receiveResult(request.intent, Activity.RESULT_OK, null);
        assertTrue(((ToggleButton) generator.findViewById(R.id.pass_lock_button)).isChecked());
    }

    @Test
    public void patternIsSetTwiceWithContinueAndUnlocksTheApp() {
        PinScreenActivity cancelled = open(lockScreen("pin_screen_action_set_pattern"));
        cancelled.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());

        PinScreenActivity screen = open(lockScreen("pin_screen_action_set_pattern"));
        assertEquals(screen.getString(R.string.lock_pattern_set), text(screen, R.id.textview_info));
        // Three dots are too short, so continue stays disabled.
        draw(screen, 0, 1, 2);
        assertEquals(screen.getString(R.string.lock_pattern_too_short), text(screen, R.id.error_message));
        assertFalse(screen.findViewById(R.id.continue_button).isEnabled());
        // Top row, then down the right column: five dots are accepted and the error message is
        // hidden.
        draw(screen, 0, 1, 2, 5, 8);
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.error_message).getVisibility());
        screen.findViewById(R.id.continue_button).performClick();
        idle();
        assertEquals(screen.getString(R.string.lock_pattern_confirm), text(screen, R.id.textview_info));
        // A different pattern on the confirm step is reported as a mismatch; the right one is then
        // drawn and continued.
        draw(screen, 0, 3, 6, 7, 8);
        assertEquals(screen.getString(R.string.lock_pattern_mismatch), text(screen, R.id.error_message));
        draw(screen, 0, 1, 2, 5, 8);
        screen.findViewById(R.id.continue_button).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(new PinCodeChecker().isPatternSet(storage()));

        // After five minutes away, the lock screen asks for the pattern.
        PinScreenActivity lock = open(comeBackAfter(startMain(), 5));
        // A wrong four-dot pattern is rejected and the screen stays open.
        draw(lock, 0, 3, 6, 7);
        assertEquals(lock.getString(R.string.lock_pattern_wrong), text(lock, R.id.error_message));
        assertFalse(lock.isFinishing());
        draw(lock, 0, 1, 2, 5, 8);
        assertTrue(lock.isFinishing());
        assertEquals(SshNavigationDrawerActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fiveWrongTriesLockTheScreenForAMinuteThenThePinPadReturns() {
        setPin(1, 2, 3, 4);
        PinScreenActivity screen = open(comeBackAfter(startMain(), 5));
        // Five wrong PINs in a row switch the screen to a timed lock.
        for (int i = 0; i < 5; i++) {
            press(screen, 9, 9, 9, 9);
        }
        assertEquals(screen.getString(R.string.lock_timed_title), text(screen, R.id.message_view));
        // The lock lasts 60 seconds: the text reads 01:00 and the progress bar is full at 60 of
        // 60.
        assertEquals("01:00", text(screen, R.id.remain_text));
        ProgressBar progress = screen.findViewById(R.id.progress_remain);
        assertEquals(60, progress.getMax());
        assertEquals(60, progress.getProgress());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After 30 seconds both the text and the bar have counted down by half.
        assertEquals("00:30", text(screen, R.id.remain_text));
        assertEquals(30, progress.getProgress());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // At 61 seconds the countdown view is gone and the keypad accepts the right PIN.
        assertNull(screen.findViewById(R.id.remain_text));
        press(screen, 1, 2, 3, 4);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unlockWithMasterPasswordOpensTheMasterPasswordScreen() {
        // A saved API key plus the master-password flag make the master-password unlock button
        // visible.
        ApiKeyStorage.INSTANCE.saveApiKey(storage(), new ApiKey("ada@example.com", "key", "salt", "hmac"));
        AppSettings.getInstance().getPreferences().edit().putBoolean("is_master_password_set", true).commit();
        setPin(1, 2, 3, 4);
        PinScreenActivity screen = open(comeBackAfter(startMain(), 5));
        View button = screen.findViewById(R.id.unlock_with_master_password);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        // The login intent is read from the application's started activities rather than the lock
        // screen's; it carries the masterPasswordFlow action and the key's username.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("masterPasswordFlow", login.getAction());
        assertEquals("ada@example.com", login.getStringExtra("username"));
    }

    @Test
    public void newInstallNeverLocksAndItsSshLinkOpens() throws IOException {
        // A fresh install has no PIN set.
        assertFalse(new PinCodeChecker().isPinSet(storage()));
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        // Port 0 lets the system choose a free port, which getPort reads back after start.
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.start();
        try {
            List<Integer> before = SessionManager.getInstance().getTerminalSessionIds();
            ActivityController<SshNavigationDrawerActivity> main =
                    startMain(new Intent(Intent.ACTION_VIEW, Uri.parse("ssh://deploy@127.0.0.1:" + server.getPort())));
            assertEquals(before.size() + 1, SessionManager.getInstance().getTerminalSessionIds().size());
            // Without a PIN, even an hour away starts no lock screen.
            assertNull(comeBackAfter(main, 60));
        } finally {
            // The session manager is shared across tests, so sessions are closed and the server
            // stopped even when an assertion fails.
            SessionManager.getInstance().disconnectAllTerminalSessions();
            server.stop(true);
        }
    }
}
