/*
 * Robolectric tests of moving hosts into a group and sharing that group with a team, driven
 * through the main screen and the sharing screen against a local CloudServer. Each test starts a
 * fresh server and signed-in account, fills the local database through AppDependencies adapters,
 * taps through the UI, and checks both the local rows and what the server holds. The public static
 * helpers for signing in, waiting on the main looper, waiting for a sync report and finding views
 * by text are also called from other test classes, such as KeychainExportTest. All tests share the
 * app-wide AppDependencies and AppSettings singletons.
 */
package com.server.auditor.ssh.client.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.applock.ApiKeyStorage;
import com.server.auditor.ssh.client.database.models.ChainHostsDBModel;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey;
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.cloud.CloudServer;
import standin.keystore.AndroidKeyStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class GroupSharingTest {

    private CloudServer server;
    private CloudServer.Account account;
    private SshNavigationDrawerActivity main;
    /**
     * App-wide singleton whose database adapters seed the data before a screen opens and read it
     * back afterwards.
     */
    private final AppDependencies app = AppDependencies.getInstance();

    @Before
    public void setUp() throws Exception {
        // A new server per test, so accounts, teams and shared objects from one test never reach
        // another.
        server = new CloudServer().start();
        account = signedIn(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An onboarded app signed in to a new account of the cloud stand-in. */
    public static CloudServer.Account signedIn(CloudServer server) {
        AndroidKeyStoreProvider.install();
        AppSettings.getInstance().getPreferences().edit().putBoolean("onboarding", true).commit();
        // Set before any request, so the app's Retrofit clients talk to this server.
        System.setProperty(RetrofitHelper.BASE_URL_PROPERTY, server.baseUrl());
        CloudServer.Account account = server.createAccount("owner@example.com");
        ApiKeyStorage.INSTANCE.saveApiKey(AppSettings.getInstance().getKeyValueStorage(),
                new ApiKey(account.username, account.apiKey, account.salt, account.hmacSalt));
        return account;
    }

    /** Gives the account a paid plan on the cloud, and lets the app's profile fetch make the profile active. */
    public static void paid(CloudServer.Account account) throws InterruptedException {
        // Changes the plan only on the server. The app learns of it only through the profile fetch
        // on the next line.
        account.plan = "Premium";
        AppDependencies.getInstance().getSyncServiceHelper().getUserProfile();
        // Returns once the fetched profile has been stored and marked active.
        await(() -> AppSettings.getInstance().isProfileActive());
    }

    public static void idle() {
        // Runs the work queued on Robolectric's paused main looper, including results posted there
        // by other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (work on other threads reports there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 10-second ceiling. Each round drains the main looper and then sleeps 5 ms so background
        // work can post. For example, a reply arriving after about 40 ms is seen after roughly
        // eight rounds.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            idle();
            Thread.sleep(5);
        }
        // Re-checked at the end, so a timeout fails the test instead of returning quietly.
        assertTrue(condition.getAsBoolean());
    }

    /** Runs the action and waits until the sync it starts has reported (its answer merged). */
    public static int syncAfter(Runnable action) throws InterruptedException {
        // A thread-safe list, because the listener may add codes from whichever thread reports
        // while this thread reads the list.
        List<Integer> codes = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Registered before the action runs, so a report that arrives quickly is not missed.
        AppDependencies.getInstance().getSyncServiceHelper().addListener((code, data) -> codes.add(code));
        action.run();
        await(() -> !codes.isEmpty());
        // The first reported code, for example 200 when the server took the shared data and 400
        // when it refused it.
        return codes.get(0);
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly. Returns
     * null when no view matches.
     */
    public static View shown(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // The instanceof test sits in the loop condition, so leaf views skip the loop and fall
        // through to null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The list row that shows the text. */
    public static View row(View root, String text) {
        View view = shown(root, text);
        // Requires the text to be shown inside a view with id clickable_layout. Otherwise the
        // climb reaches a null or non-View parent and throws.
        while (view.getId() != R.id.clickable_layout) {
            view = (View) view.getParent();
        }
        return view;
    }

    private View screen() {
        // The fragment currently in content_frame. requireView throws if that fragment has no view
        // yet.
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).requireView();
    }

    private Intent startedForResult() {
        // The intent the main screen launched for a result. Building the sharing screen from it
        // hands that screen the same extras.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private GroupSharingActivity sharingScreen(Intent intent) {
        // setup drives the activity through create, start and resume. The idle call then runs what
        // those steps posted.
        GroupSharingActivity activity = Robolectric.buildActivity(GroupSharingActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Prod holds web, which connects through bastion (outside, known to the cloud as 5001). */
    private long[] prodWithHostChain() {
        // Only web is in Prod. Bastion stays outside the group but reaches the sharing list
        // through web's host chain.
        long prod = app.getGroupDbAdapter().add(new GroupDBModel("Prod"));
        HostDBModel bastion = new HostDBModel("bastion", "10.0.0.2", null, null, null);
        bastion.setIdOnServer(5001L);
        long bastionId = app.getHostsDbAdapter().add(bastion);
        long config = app.getSshConfigDbAdapter().add(new SshRemoteConfigDBModel(22, null, null));
        long web = app.getHostsDbAdapter().add(new HostDBModel("web", "10.0.0.1", prod, config, null));
        // The chain points at bastion by its server id as text, so the "5001" must match
        // setIdOnServer above.
        app.getChainHostsDbAdapter().add(new ChainHostsDBModel(config, "5001"));
        // Local ids in the order prod, bastion, web, as the tests index them.
        return new long[]{prod, bastionId, web};
    }

    private GroupSharingActivity shareFromGroupEditor(String group) {
        main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        idle();
        // The long press on the group row brings up the view that holds the share button.
        row(screen(), group).performLongClick();
        idle();
        screen().findViewById(R.id.share_group_button).performClick();
        return sharingScreen(startedForResult());
    }

    @Test
    public void sharingAGroupMovesInTheHostsItConnectsThroughSharesItAndSyncsItToTheTeam() throws Exception {
        CloudServer.Team team = server.createTeam("Ops", account);
        long[] ids = prodWithHostChain();
        GroupSharingActivity sharing = shareFromGroupEditor("Prod");
        // Bastion is listed although it is outside Prod, because web connects through it.
        assertNotNull(shown(sharing.findViewById(R.id.hosts_list_view), "bastion"));

        assertEquals(200, syncAfter(() -> sharing.findViewById(R.id.move_and_share_button).performClick()));

        assertEquals(Activity.RESULT_OK, shadowOf(sharing).getResultCode());
        // Bastion was moved into Prod as part of sharing.
        assertEquals(Long.valueOf(ids[0]), app.getHostsDbAdapter().getItemByLocalId(ids[1]).getGroupId());
        assertTrue(app.getGroupDbAdapter().getItemByLocalId(ids[0]).isShared());
        assertTrue(app.getHostsDbAdapter().getItemByLocalId(ids[2]).isShared());
        // Web and bastion, two hosts, went to the team, and Prod is the one shared group. The
        // account's own host set stays empty.
        assertEquals(2, server.sharedObjects(team, "host_set").size());
        assertEquals(1, server.sharedObjects(team, "group_set").size());
        assertTrue(server.objects(account, "host_set").isEmpty());
    }

    @Test
    public void aSharingFailureShowsItsMessageAndOkCancels() throws Exception {
        server.createTeam("Ops", account);
        long[] ids = prodWithHostChain();
        GroupSharingActivity sharing = shareFromGroupEditor("Prod");
        // another device removed the host the group's hosts connect through
        app.getHostsDbAdapter().removeItemByLocalId(ids[1]);
        sharing.findViewById(R.id.move_and_share_button).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The failure text is shown as the dialog's title.
        assertEquals(sharing.getString(R.string.sharing_failed_dialog_message), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(sharing.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(sharing).getResultCode());
        // The failed share leaves the group unshared locally.
        assertFalse(app.getGroupDbAdapter().getItemByLocalId(ids[0]).isShared());
    }

    @Test
    public void aHostDroppedOnAGroupThatIsNotSharedOnlyMoves() throws Exception {
        long staging = app.getGroupDbAdapter().add(new GroupDBModel("Staging"));
        long db = app.getHostsDbAdapter().add(new HostDBModel("db", "10.0.0.3", null, null, null));
        main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        idle();
        row(screen(), "db").performLongClick();
        // Dropping the host on the Staging row opens the sharing screen for a result, the same way
        // the group editor does.
        drop(row(screen(), "Staging"), db);
        GroupSharingActivity sharing = sharingScreen(startedForResult());
        assertNotNull(shown(sharing.findViewById(R.id.hosts_list_view), "db"));

        syncAfter(() -> sharing.findViewById(R.id.move_and_share_button).performClick());

        assertEquals(Activity.RESULT_OK, shadowOf(sharing).getResultCode());
        HostDBModel moved = app.getHostsDbAdapter().getItemByLocalId(db);
        assertEquals(Long.valueOf(staging), moved.getGroupId());
        // Staging is not shared, so the host is only moved and nothing is marked shared.
        assertFalse(moved.isShared());
        assertFalse(app.getGroupDbAdapter().getItemByLocalId(staging).isShared());
    }

    @Test
    public void theHostsMenuOffersSharingOnlyToATeamMember() throws Exception {
        main = Robolectric.buildActivity(SshNavigationDrawerActivity.class).setup().get();
        idle();
        Menu menu = shadowOf(main).getOptionsMenu();
        // With no team and no paid plan, both share entries stay hidden.
        assertFalse(menu.findItem(R.id.share_groups).isVisible());
        assertFalse(menu.findItem(R.id.share_snippets).isVisible());

        server.createTeam("Ops", account);
        // Only once the account has both a team and a paid plan does the menu, redrawn later, show
        // the entries.
        paid(account);
        await(() -> shadowOf(main).getOptionsMenu().findItem(R.id.share_groups).isVisible());
        menu = shadowOf(main).getOptionsMenu();
        assertTrue(menu.findItem(R.id.share_groups).isVisible());
        assertTrue(menu.findItem(R.id.share_snippets).isVisible());
    }

    @Test
    public void anAccountWithoutATeamIsRefusedSharedData() throws Exception {
        long[] ids = prodWithHostChain();
        GroupSharingActivity sharing = shareFromGroupEditor("Prod");
        // Without a team the server answers 400.
        assertEquals(400, syncAfter(() -> sharing.findViewById(R.id.move_and_share_button).performClick()));

        // The group is still marked shared locally but has no server id, and the server keeps
        // nothing for the account.
        assertTrue(app.getGroupDbAdapter().getItemByLocalId(ids[0]).isShared());
        assertEquals(null, app.getGroupDbAdapter().getItemByLocalId(ids[0]).getIdOnServer());
        assertTrue(server.objects(account, "group_set").isEmpty());
    }

    /** What Android delivers to the row a dragged host is let go on: the drag's start, then the drop. */
    private static void drop(View target, long hostId) throws ClassNotFoundException {
        // DragEvent.obtain is reached by reflection. The ClassParameters must match a static
        // obtain method's parameter types in this order, or the call throws. Both events carry the
        // host id as local state and as plain-text clip data.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            target.dispatchDragEvent(ReflectionHelpers.callStaticMethod(DragEvent.class, "obtain",
                    ClassParameter.from(int.class, action), ClassParameter.from(float.class, 1f),
                    ClassParameter.from(float.class, 1f), ClassParameter.from(float.class, 0f), ClassParameter.from(float.class, 0f),
                    ClassParameter.from(int.class, 0), ClassParameter.from(Object.class, hostId),
                    ClassParameter.from(android.content.ClipDescription.class, null),
                    ClassParameter.from(ClipData.class, ClipData.newPlainText("host", String.valueOf(hostId))),
                    ClassParameter.from(android.view.SurfaceControl.class, null),
                    ClassParameter.from(Class.forName("com.android.internal.view.IDragAndDropPermissions"), null),
                    ClassParameter.from(boolean.class, false)));
        }
        // Runs whatever the drop handler posted, such as starting the sharing screen.
        idle();
    }
}
