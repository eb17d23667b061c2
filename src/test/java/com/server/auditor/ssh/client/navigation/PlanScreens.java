/*
 * Base class for the plan and expiry screen tests. Before each test it starts a CloudServer,
 * points RetrofitHelper at it through a system property, creates an account and saves its API key.
 * After each test it resets BillingClient's static test products and purchases and stops the
 * server. startAndSync builds the main screen and sends a connectivity change, then awaitStarted
 * polls the queue of started activities until the wanted class shows up. await retries its
 * condition with short sleeps and idles the main looper between tries.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.applock.ApiKeyStorage;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;
import standin.keystore.AndroidKeyStoreProvider;

/**
 * The plan and expiry screens' tests: a signed-in account on the cloud stand-in, the app started
 * past its onboarding, and waits for what the app opens.
 */
abstract class PlanScreens {

    protected CloudServer server;
    protected CloudServer.Account account;
    /**
     * Set only by startAndSync, so it is null in tests that never call it.
     */
    protected ActivityController<SshNavigationDrawerActivity> main;

    @Before
    public void signIn() throws Exception {
        AndroidKeyStoreProvider.install();
        server = new CloudServer().start();
        // Set before any activity is built, so the app's HTTP client targets this server.
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, server.baseUrl());
        account = server.createAccount("ada@example.com");
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().getKeyValueStorage(),
                new ApiKey(account.username, account.apiKey, account.salt, account.hmacSalt));
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
    }

    @After
    public void stopServices() {
        // These BillingClient setters are static, so values one test sets would leak into the next
        // without this reset.
        BillingClient.setProducts(null);
        BillingClient.setTestPurchases(null);
        server.stop();
    }

    /**
     * The app starts and its network comes up, which syncs the account; returns the screen of the
     * class given that the main screen opens then.
     */
    protected Intent startAndSync(Class<? extends Activity> screen) {
        main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        // Sent after setup, so the activity's receiver is already registered when the connectivity
        // change arrives.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        return awaitStarted(main.get(), screen);
    }

    /** Waits until the activity starts one of the class given (others it starts are passed over). */
    protected static Intent awaitStarted(Activity from, Class<? extends Activity> screen) {
        // A one-element array lets the lambda store its result, because captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        await(() -> {
            // Pulls started intents off the queue and keeps the first whose class matches. Intents
            // for other classes are consumed along the way.
            for (Intent next = shadowOf(from).getNextStartedActivity(); next != null && found[0] == null;
                 next = shadowOf(from).getNextStartedActivity()) {
                // Intents with no component are passed over.
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        // await returns quietly when time runs out, so the missing screen is reported here.
        if (found[0] == null) {
            fail(screen.getSimpleName() + " was not opened");
        }
        return found[0];
    }

    /**
     * Stops as soon as done returns true. Otherwise it gives up after 3000 tries of 10 ms each,
     * about 30 seconds plus idling, without failing, and leaves the check to the caller. The final
     * idle runs work posted after the last try.
     */
    protected static void await(BooleanSupplier done) {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts shown in the activity's window, snackbars included. */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so only texts
        // actually on screen are collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
