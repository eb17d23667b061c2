/*
 * Tests CreateSnippetFragment hosted alone in a plain AppCompatActivity, with the AppTheme applied
 * before setup creates its views. Before each test, setUp installs AndroidKeyStoreProvider and
 * attaches a fragment for a new snippet with commitNow, so its view exists at once. The tests type
 * into its fields, save through onOptionsItemSelected, and check the rows in the snippet table.
 * One test swaps in a fragment for a stored snippet and drives the activity through a stop and
 * restart.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class CreateSnippetFragmentTest {

    /**
     * The controller is kept so the lifecycle test can pause, stop and restart the same activity.
     */
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private CreateSnippetFragment fragment;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        // A null argument makes the form one for a new snippet, not for editing a stored one.
        fragment = CreateSnippetFragment.newInstance(null);
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    private void type(int id, String text) {
        ((EditText) fragment.requireView().findViewById(id)).setText(text);
    }

    @Test
    public void savedSnippetIsStored() {
        type(R.id.editForTitleOfSnippet, " uptime ");
        type(R.id.editForSnippetScript, "uptime && df -h");
        // isScriptEmpty turns false once the script field holds text.
        assertFalse(fragment.isScriptEmpty());

        // A RoboMenuItem carrying the save id is passed straight to onOptionsItemSelected, with no
        // inflated menu involved.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.save_item));

        List<SnippetDBModel> stored = AppDependencies.getInstance().getSnippetDbAdapter().getItemListWhichNotDeleted();
        assertEquals(1, stored.size());
        // The title was typed as " uptime " and is stored as "uptime", so saving trims its
        // surrounding spaces.
        assertEquals("uptime", stored.get(0).getTitle());
        assertEquals("uptime && df -h", stored.get(0).getExpression());
    }

    @Test
    public void emptyScriptShowsItsMessageAndStoresNothing() {
        type(R.id.editForTitleOfSnippet, "uptime");
        // Only the title was typed, so the script field is still empty.
        assertTrue(fragment.isScriptEmpty());

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.save_item));

        EditText script = fragment.requireView().findViewById(R.id.editForSnippetScript);
        // String.valueOf turns the CharSequence error into a String for the comparison with the
        // required-field message.
        assertEquals(activity.getString(R.string.required_field), String.valueOf(script.getError()));
        assertTrue(AppDependencies.getInstance().getSnippetDbAdapter().getItemListWhichNotDeleted().isEmpty());
    }

    @Test
    public void editsOfAStoredSnippetStayWhenTheScreenStopsAndStartsAgain() {
        long id = AppDependencies.getInstance().getSnippetDbAdapter().add(new SnippetDBModel("uptime", "uptime", false));
        // The stored snippet is handed to newInstance, and replace swaps out the empty form from
        // setUp, so the view starts filled with "uptime".
        fragment = CreateSnippetFragment.newInstance(AppDependencies.getInstance().getSnippetDbAdapter().getItemByLocalId(id));
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment).commitNow();
        assertEquals("uptime", String.valueOf(((EditText) fragment.requireView().findViewById(R.id.editForTitleOfSnippet)).getText()));
        type(R.id.editForTitleOfSnippet, "disk usage");

        // The activity is stopped and restarted without being recreated, so the same fragment
        // keeps running and its typed title must still be "disk usage" afterwards.
        controller.pause().stop().restart().start().resume();

        assertEquals("disk usage", String.valueOf(((EditText) fragment.requireView().findViewById(R.id.editForTitleOfSnippet)).getText()));
    }
}
