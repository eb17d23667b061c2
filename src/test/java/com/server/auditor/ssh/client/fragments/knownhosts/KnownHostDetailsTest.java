/*
 * Robolectric test of the known-hosts screens reached from the main drawer. A stored host key is
 * opened from the list, its key text is found in the details view, and deleting it empties the
 * table and returns to the list. Two recursive helpers walk the view tree: texts collects the text
 * of every TextView, and tap clicks every TextView whose text equals the given string, then idles
 * the main looper.
 */
package com.server.auditor.ssh.client.fragments.knownhosts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class KnownHostDetailsTest {

    /**
     * A depth-first walk that appends to found and returns it, so a caller can pass a new list and
     * test membership in one expression; views that are not ViewGroups end the recursion.
     */
    private static List<String> texts(View root, List<String> found) {
        if (root instanceof TextView) {
            found.add(((TextView) root).getText().toString());
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            texts(((ViewGroup) root).getChildAt(i), found);
        }
        return found;
    }

    /**
     * Clicks every matching TextView, not only the first, and idles the looper at the end of every
     * call in the recursion, so the work each click queues has run before the caller reads the
     * screen.
     */
    private static void tap(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            tap(((ViewGroup) root).getChildAt(i), text);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aHostKeyIsShownAndDeleted() {
        AndroidKeyStoreProvider.install();
        // The keystore provider and the onboarding flag are in place before the database is
        // written and the activity is built.
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
        // The key is only compared as text: the details screen must show it verbatim.
        String key = "ecdsa-sha2-nistp256 AAAAE2VjZHNhLXNoYTItbmlzdHAyNTY=";
        // The host is stored in bracketed host:port form, and that same text is what gets tapped
        // in the list.
        AppDependencies.getInstance().getKnownHostsDbAdapter().add(new KnownHostsDBModel("[127.0.0.1]:2222", key));
        SshNavigationDrawerActivity main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.known_hosts_nav_item));
        drawer.closeDrawer(Gravity.START, false);
        // Idling runs the fragment change queued by the navigation, so screen() returns the
        // known-hosts list.
        shadowOf(Looper.getMainLooper()).idle();

        tap(screen(main).requireView(), "[127.0.0.1]:2222");
        assertTrue(screen(main) instanceof KnownHostDetailsFragment);
        assertTrue(texts(screen(main).requireView(), new ArrayList<>()).contains(key));
        // Delete is found by its localized string, the same way the user sees it.
        tap(screen(main).requireView(), main.getString(R.string.delete));

        assertTrue(AppDependencies.getInstance().getKnownHostsDbAdapter().getItemListWhichNotDeleted().isEmpty());
        // After deletion the content frame holds the list fragment again, without the entry.
        assertTrue(screen(main) instanceof KnownHostsFragment);
        assertFalse(texts(screen(main).requireView(), new ArrayList<>()).contains("[127.0.0.1]:2222"));
    }

    private static Fragment screen(SshNavigationDrawerActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }
}
