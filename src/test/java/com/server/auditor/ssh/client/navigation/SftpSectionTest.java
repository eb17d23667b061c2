/*
 * Drives the app's Files (SFTP) section end to end against two real back ends started inside the
 * test: an Apache SSHD server with an SFTP subsystem rooted at a temporary folder, and an
 * in-process AWS server holding one bucket. Each test seeds the remote side and then calls
 * openFiles, which opens the Files section with notes.txt on the device. It then calls
 * browseDeleteAndCopyBothWays, which works the panes only through view taps, key events and the
 * pager. The helpers find views by their text under the content frame and poll with the inherited
 * await until the expected texts show or vanish.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.google.android.material.navigation.NavigationView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Collections;
import java.util.List;

import standin.aws.AwsServer;

@RunWith(RobolectricTestRunner.class)
public class SftpSectionTest extends PlanScreens {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards; the SSH test serves
     * it as the remote root.
     */
    @Rule
    public TemporaryFolder serverFolder = new TemporaryFolder();

    /**
     * Only the stored-host test assigns this, so it stays null in the bucket test and stopSsh must
     * check it.
     */
    private SshServer ssh;

    @After
    public void stopSsh() throws Exception {
        // The app's SFTP sessions are closed first, and only then is the server stopped at once
        // with stop(true), so no session is left talking to a stopped server.
        SessionManager.getInstance().disconnectAllSftpSessions();
        if (ssh != null) {
            ssh.stop(true);
        }
    }

    /** A paid account's app, synced, with its Files section open; the device holds notes.txt. */
    private SshNavigationDrawerActivity openFiles() throws Exception {
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt").toPath(), "todo".getBytes(StandardCharsets.UTF_8));
        // The Files menu item is awaited as visible below, and the test sets the plan to "Premium"
        // before building the activity.
        account.plan = "Premium";
        main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        SshNavigationDrawerActivity activity = main.get();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Until the item is visible, selecting it would not be meaningful, so the test blocks here
        // rather than racing the activity's setup.
        await(() -> navigation.getMenu().findItem(R.id.sftp_nav_item).isVisible());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The drawer is opened and closed without animation around the selection, so no animation
        // frames need to run before idle drains the main looper.
        drawer.openDrawer(Gravity.START, false);
        activity.onNavigationItemSelected(navigation.getMenu().findItem(R.id.sftp_nav_item));
        drawer.closeDrawer(Gravity.START, false);
        idle();
        return activity;
    }

    /** Taps the first shown view with the text. */
    private static void click(SshNavigationDrawerActivity activity, String text) {
        // The search starts at the content frame, so drawer and toolbar texts are never matched.
        // performClick returns true only when a click listener ran, and the text is the failure
        // message.
        assertTrue(text, find(activity.findViewById(R.id.content_frame), text).performClick());
        idle();
    }

    /**
     * Depth-first, pre-order search: a TextView whose text equals the argument is returned even if
     * it is itself hidden. The children of a ViewGroup are only searched while that group is
     * VISIBLE, so hidden subtrees are skipped and the first match in child order wins.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof test sits in the loop condition, so a plain View skips the loop and the
        // cast is never reached for it.
        for (int i = 0; root instanceof ViewGroup && root.getVisibility() == View.VISIBLE && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void awaitShown(SshNavigationDrawerActivity activity, String text) {
        await(() -> texts(activity).contains(text));
        // The await only polls; this assert fails with the full list of shown texts as its message
        // when the text never appeared.
        assertTrue(texts(activity).toString(), texts(activity).contains(text));
    }

    /**
     * In the remote pane: enters the folder and comes back, deletes one file, copies another to the
     * device (checking its content there); then copies the device's notes.txt to the remote folder.
     */
    private static void browseDeleteAndCopyBothWays(SshNavigationDrawerActivity activity, String folder, String inFolder,
                                                    String delete, String copy, String content) throws Exception {
        // Opening the folder must list its entry, and Back must return to the parent list where
        // the file to delete is shown again.
        click(activity, folder);
        awaitShown(activity, inFolder);
        activity.onBackPressed();
        awaitShown(activity, delete);

        click(activity, delete);
        // Tapping the file and then sending a Delete key-up through the activity is expected to
        // remove the entry from the list, which the next await checks.
        activity.onKeyUp(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        await(() -> !texts(activity).contains(delete));
        assertFalse(texts(activity).contains(delete));

        // The copy lands in the app's files directory under the same name as the remote entry.
        File copied = new File(activity.getFilesDir(), copy);
        click(activity, copy);
        click(activity, activity.getString(R.string.sftp_copy_to_other_pane));
        // Waits on the byte length first, because a partly written file could be read too early.
        // For example, "quarterly" is 9 UTF-8 bytes, so the wait ends at 9 and the content is
        // compared only then.
        await(() -> copied.length() == content.getBytes(StandardCharsets.UTF_8).length);
        assertEquals(content, new String(Files.readAllBytes(copied.toPath()), StandardCharsets.UTF_8));

        ((ViewPager) activity.findViewById(R.id.sftp_pager)).setCurrentItem(1);
        // Page 1 of the pager lists notes.txt, which is then sent to the other pane with the same
        // copy action.
        click(activity, "notes.txt");
        click(activity, activity.getString(R.string.sftp_copy_to_other_pane));
        // After the upload, the name is shown twice, once for each pane, so a count of 2 proves
        // the remote listing refreshed.
        await(() -> Collections.frequency(texts(activity), "notes.txt") == 2);
        assertEquals(2, Collections.frequency(texts(activity), "notes.txt"));
    }

    @Test
    public void aStoredHostsFilesAreBrowsedDeletedAndCopiedBothWays() throws Exception {
        // The remote tree holds a folder with one 1-byte file, a 1-byte file to delete, and a file
        // whose 9-byte text is later checked on the device.
        Path root = serverFolder.getRoot().toPath();
        Files.createDirectory(root.resolve("docs"));
        Files.write(root.resolve("docs/inner.txt"), new byte[1]);
        Files.write(root.resolve("old.log"), new byte[1]);
        Files.write(root.resolve("report.txt"), "quarterly".getBytes(StandardCharsets.UTF_8));
        // A fresh 256-bit EC host key is made for each run, so nothing depends on a stored key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(256);
        ssh = SshServer.setUpDefaultServer();
        ssh.setHost("127.0.0.1");
        ssh.setPort(0);
        ssh.setKeyPairProvider(KeyPairProvider.wrap(generator.generateKeyPair()));
        // Exactly one user and password pair is accepted, and the identity stored below carries
        // the same pair.
        ssh.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        ssh.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        // The virtual file system makes the temporary folder the root the client sees, so paths
        // like "old.log" resolve inside it.
        ssh.setFileSystemFactory(new VirtualFileSystemFactory(root));
        ssh.start();
        AppDependencies deps = AppDependencies.getInstance();
        long identityId = deps.getIdentityDbAdapter().add(new IdentityDBModel("user", "secret", "", false));
        // The SSH config ties the server's bound port to the identity row, and the host row links
        // to this config by its id.
        long configId = deps.getSshConfigDbAdapter().add(new SshRemoteConfigDBModel(ssh.getPort(), identityId, null));
        deps.getHostsDbAdapter().add(new HostDBModel("files", "127.0.0.1", null, configId, null));

        SshNavigationDrawerActivity activity = openFiles();
        // Tapping the host's label opens it in the remote pane, while the "LOCAL" pane stays
        // listed beside it.
        click(activity, "files");
        assertTrue(texts(activity).containsAll(List.of("files", "LOCAL")));
        awaitShown(activity, "report.txt");
        // Directories are listed with a trailing slash, so "docs/" is the folder entry.
        assertTrue(texts(activity).containsAll(List.of("docs/", "old.log", "notes.txt")));

        browseDeleteAndCopyBothWays(activity, "docs/", "inner.txt", "old.log", "report.txt", "quarterly");
        assertFalse(Files.exists(root.resolve("old.log")));
        assertEquals("todo", new String(Files.readAllBytes(root.resolve("notes.txt")), StandardCharsets.UTF_8));
    }

    @Test
    public void aChosenBucketsObjectsAreBrowsedDeletedAndCopiedBothWays() throws Exception {
        // The bucket holds a key with a folder prefix, shown as a folder entry, plus two top-level
        // objects: one to copy down (6 bytes of "<html>") and one to delete.
        AwsServer aws = AwsServer.start();
        aws.addAccount("AKIAFILES", "files/secret");
        aws.addBucket("AKIAFILES", "photos");
        aws.putObject("AKIAFILES", "photos", "2024/beach.jpg", new byte[3]);
        aws.putObject("AKIAFILES", "photos", "index.html", "<html>".getBytes(StandardCharsets.UTF_8));
        aws.putObject("AKIAFILES", "photos", "old.html", new byte[2]);

        SshNavigationDrawerActivity activity = openFiles();
        // Picking the Amazon S3 entry opens a form. The access key, secret and one named bucket
        // are typed in, and the view-buckets button lists that bucket's objects.
        click(activity, activity.getString(R.string.amazon_s3));
        ((EditText) activity.findViewById(R.id.editForAccessKey)).setText("AKIAFILES");
        ((EditText) activity.findViewById(R.id.editForSecretKey)).setText("files/secret");
        ((EditText) activity.findViewById(R.id.specific_bucket_name)).setText("photos");
        activity.findViewById(R.id.view_buckets_button).performClick();
        awaitShown(activity, "index.html");
        assertTrue(texts(activity).containsAll(List.of("photos", "2024/", "old.html")));

        // Only the UI is checked here; nothing reads the bucket back afterwards.
        browseDeleteAndCopyBothWays(activity, "2024/", "beach.jpg", "old.html", "index.html", "<html>");
    }
}
