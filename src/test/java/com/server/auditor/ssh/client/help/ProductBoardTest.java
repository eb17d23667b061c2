/*
 * Checks the help section reached from the navigation drawer. The product board entry loads
 * BuildConfig.PRODUCT_BOARD in a WebView, and a load error swaps the WebView for the network error
 * page. Going back through the drawer, the licenses entry puts LicensesFragment in the content
 * frame. openHelp selects the feedback drawer item, and click finds entries by their text; both
 * drain the main looper so fragment changes finish before the next assertion.
 */
package com.server.auditor.ssh.client.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.BuildConfig;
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
public class ProductBoardTest {

    /**
     * Walks the view tree depth first and clicks every TextView whose text equals the given text,
     * so all matches are clicked, not only the first. The main looper is drained after each
     * visited view.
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

    private static void openHelp(SshNavigationDrawerActivity activity) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer opens and closes without animation so no animation work stays pending, and
        // the item is selected by calling the activity's listener directly rather than tapping the
        // menu.
        drawer.openDrawer(Gravity.START, false);
        activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.feedback_nav_item));
        drawer.closeDrawer(Gravity.START, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void helpOpensTheProductBoardPageAndALoadErrorShowsTheNetworkErrorPage() {
        AndroidKeyStoreProvider.install();
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
        SshNavigationDrawerActivity activity = Robolectric.buildActivity(SshNavigationDrawerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SshNavigationDrawerActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        openHelp(activity);

        click(activity.findViewById(R.id.content_frame), activity.getString(R.string.product_board_title));
        WebView webView = activity.findViewById(R.id.product_board_web_view);
        // The WebView must have loaded exactly the product board address from the build
        // configuration and be visible before any error.
        assertEquals(BuildConfig.PRODUCT_BOARD, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());

        // Calls the installed WebViewClient's error callback with a null request and error, which
        // is enough to make the screen switch pages.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, null, null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.network_error_page).getVisibility());
        assertEquals(View.GONE, webView.getVisibility());

        // Returns to the help list through the drawer before picking the licenses entry.
        openHelp(activity);
        click(activity.findViewById(R.id.content_frame), activity.getString(R.string.licenses));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof LicensesFragment);
    }
}
