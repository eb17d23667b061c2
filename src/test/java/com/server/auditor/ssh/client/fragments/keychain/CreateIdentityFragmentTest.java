/*
 * Robolectric tests of the identity-creation fragment, hosted alone in a plain AppCompatActivity.
 * Text is typed straight into its fields, and saving is triggered by calling onOptionsItemSelected
 * with the save item id. One test checks the stored identity; the other checks that a missing
 * username blocks saving.
 */
package com.server.auditor.ssh.client.fragments.keychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;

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
public class CreateIdentityFragmentTest {

    private AppCompatActivity activity;
    private CreateIdentityFragment fragment;

    @Before
    public void setUp() {
        AndroidKeyStoreProvider.install();
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup(), which creates its views.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
        fragment = new CreateIdentityFragment();
        // commitNow attaches the fragment synchronously, so requireView works as soon as setUp
        // returns.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
    }

    private void type(int id, String text) {
        ((EditText) fragment.requireView().findViewById(id)).setText(text);
    }

    @Test
    public void savedIdentityIsStored() {
        // The title is typed with spaces around it; the stored title shows they are trimmed.
        type(R.id.title_edit_text, " deploy ");
        type(R.id.username_edit_text, "deployer");
        type(R.id.password_edit_text, "s3cret");

        // RoboMenuItem carries only the save id, which is all the fragment's handler is given.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.save_item));

        List<IdentityDBModel> stored = AppDependencies.getInstance().getIdentityDbAdapter().getItemListWhichNotDeleted();
        assertEquals(1, stored.size());
        assertEquals("deploy", stored.get(0).getTitle());
        assertEquals("deployer", stored.get(0).getUsername());
        assertEquals("s3cret", stored.get(0).getPassword());
        // An identity saved from this screen is stored as visible.
        assertTrue(stored.get(0).isVisible());
    }

    @Test
    public void emptyUsernameShowsItsMessageAndStoresNothing() {
        // Only the password is filled in.
        type(R.id.password_edit_text, "s3cret");

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.save_item));

        EditText username = fragment.requireView().findViewById(R.id.username_edit_text);
        // getError returns a CharSequence, so it is turned into a String before the comparison.
        assertEquals(activity.getString(R.string.error_empty_username), String.valueOf(username.getError()));
        assertTrue(AppDependencies.getInstance().getIdentityDbAdapter().getItemListWhichNotDeleted().isEmpty());
    }
}
