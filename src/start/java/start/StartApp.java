/*
 * Runs the app's start sequence under Robolectric as a program: main hands the test to JUnitCore
 * so the Robolectric runner sets up TermiusApplication, and turns the result into the exit code.
 * The test starts local CloudServer and PwnedPasswordsServer instances, publishes their base URLs
 * as system properties and installs a keystore provider before any activity is built. It then
 * follows a chain of intents: showScreen builds each activity, pumps the main looper, prints the
 * screen and hands back the next started intent, until none is left or MAX_SCREENS is reached.
 * Last, it lists SessionManager's terminal sessions and stops both servers.
 */
package start;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalSession;
import com.server.auditor.ssh.client.app.TermiusApplication;

import standin.cloud.CloudServer;
import standin.keystore.AndroidKeyStoreProvider;
import standin.pwned.PwnedPasswordsServer;

/**
 * The README's start command (./build.sh -Pstart): does the host's part of starting the app under
 * Robolectric and prints each screen it reaches (activity, visible texts, enabled buttons).
 * Optional system property "start.data" gives the launch intent's data (e.g. ssh://user@host:2222).
 * It is kept out of the tests: its source root is src/start/java and it runs only in the start
 * profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TermiusApplication.class)
public class StartApp {

    /**
     * Upper bound on activities followed; a screen waits at most about 5 s, so a chain that keeps
     * starting activities ends after six screens, roughly half a minute.
     */
    private static final int MAX_SCREENS = 6;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("START FAILED: " + failure.getTrace());
        }
        // Exit code 0 only when the test passed. System.exit also ends the run even if threads the
        // app started are still alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        CloudServer cloud = new CloudServer().start();
        System.setProperty("cloud.base.url", cloud.baseUrl());
        PwnedPasswordsServer pwned = new PwnedPasswordsServer().start();
        System.setProperty("pwned.base.url", pwned.baseUrl());
        AndroidKeyStoreProvider.install();
        try {
            // An empty or missing property means the launcher intent; any other value is parsed as
            // a URI and opened as a VIEW intent.
            String data = System.getProperty("start.data", "");
            Intent intent = data.isEmpty() ? launcherIntent() : viewIntent(Uri.parse(data));
            for (int screen = 0; screen < MAX_SCREENS && intent != null; screen++) {
                intent = showScreen(intent);
            }
            // Printed after all screens, so sessions opened on any of them appear; the error part
            // is added only when getError() is not null.
            for (Integer id : SessionManager.getInstance().getTerminalSessionIds()) {
                TerminalSession session = SessionManager.getInstance().getTerminalSession(id);
                System.out.println("== terminal session " + id + ": " + session.getUsername() + "@" + session.getHost() + ":" + session.getPort()
                        + " " + session.getState() + (session.getError() != null ? " (" + session.getError() + ")" : ""));
            }
        } finally {
            // In finally so the servers stop even when a screen throws; they stop in the reverse
            // order of starting.
            pwned.stop();
            cloud.stop();
        }
    }

    /** A link opened from outside: the activity the manifest registers for viewing it. */
    private static Intent viewIntent(Uri data) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, data).setPackage(app.getPackageName());
        List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("The manifest names no activity for " + data);
        }
        // When several activities match, the first is taken; setting the explicit component lets
        // showScreen load exactly that class.
        ActivityInfo info = found.get(0).activityInfo;
        return view.setComponent(new ComponentName(info.packageName, info.name));
    }

    /** The activity the manifest marks MAIN/LAUNCHER. */
    private static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<android.content.pm.ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("The manifest names no MAIN/LAUNCHER activity");
        }
        ActivityInfo info = found.get(0).activityInfo;
        return main.setComponent(new ComponentName(info.packageName, info.name));
    }

    /**
     * Builds the intent's activity, lets the main looper run until it starts another one (or goes
     * quiet), prints the screen, and returns the next started intent.
     */
    @SuppressWarnings("unchecked")
    private static Intent showScreen(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() drives the activity through create, start, postCreate, resume and visible, so
        // its views exist before the loop below.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        Activity activity = controller.get();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        Intent next = null;
        long deadline = System.currentTimeMillis() + 5_000;
        // a screen gets a moment to settle (a terminal to show what its server prints) before it is printed
        long settled = System.currentTimeMillis() + 1_500;
        // Pumps the looper until a started intent is seen or 5 s pass, and in any case for at
        // least 1.5 s. Example: an activity that starts another after 300 ms keeps looping until
        // 1500 ms; one that starts nothing loops until 5000 ms.
        while ((next == null && System.currentTimeMillis() < deadline) || System.currentTimeMillis() < settled) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (next == null) {
                // Only the first started intent is kept; any later one from this screen is
                // ignored.
                next = shadow.getNextStartedActivity();
            }
            Thread.sleep(50);
        }
        print(activity);
        // An intent without a component ends the chain, since showScreen could not load a class
        // for it.
        return next != null && next.getComponent() != null ? next : null;
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        List<String> buttons = new ArrayList<>();
        collect(root, texts, buttons);
        System.out.println("   texts:   " + texts);
        System.out.println("   buttons: " + buttons);
    }

    private static void collect(View view, List<String> texts, List<String> buttons) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button is tested before TextView because Button extends TextView; a disabled button is
        // listed nowhere, not even among the texts.
        if (view instanceof Button) {
            if (view.isEnabled()) {
                buttons.add(((Button) view).getText().toString());
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts, buttons);
            }
        }
    }
}
