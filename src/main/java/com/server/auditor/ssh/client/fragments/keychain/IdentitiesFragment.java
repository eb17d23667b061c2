/*
 * Shows a keychain grid of multi-keys, identities and stored SSH keys, each under its own header,
 * with search, sorting, multi-selection and a floating menu for adding, pasting, generating and
 * importing keys. reloadItems pulls fresh lists from the database adapters into identities,
 * storageKeys and multiKeys; filterItems then narrows them by searchQuery, and buildSortedList
 * sorts them and rebuilds listItems, the list handed to the adapter. Selection runs through an
 * ActionMode whose menu edits, deletes, selects by type or exports the chosen key, and file
 * exports return through an activity result launcher to onExportResult. Hosts inject a deleter,
 * navigator, host selector or pick listener through setters, and a non-null pick listener turns
 * item clicks into picks instead of navigation.
 */
package com.server.auditor.ssh.client.fragments.keychain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.crystalnix.terminal.utils.logging.ExceptionLogger;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.TermiusApplication;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.fragments.EmptyHintController;
import com.server.auditor.ssh.client.fragments.FragmentVisibilityEvent;
import com.server.auditor.ssh.client.fragments.GridLayoutManagerComponent;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.fragments.history.ActionModeHelper;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostBucketsView;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.fragments.picker.base.PickerHost;
import com.server.auditor.ssh.client.fragments.sshkeydelete.HostSelector;
import com.server.auditor.ssh.client.fragments.sshkeydelete.SshKeyDeleter;
import com.server.auditor.ssh.client.interfaces.ConnectionStateListener;
import com.server.auditor.ssh.client.keymanager.KeyImporter;
import com.server.auditor.ssh.client.keymanager.MultiKeyItem;
import com.server.auditor.ssh.client.keymanager.SshKeyGenActivity;
import com.server.auditor.ssh.client.keymanager.SshKeyItem;
import com.server.auditor.ssh.client.keymanager.SshKeyManagerChangeActivity;
import com.server.auditor.ssh.client.keymanager.keyexport.KeyExportUtils;
import com.server.auditor.ssh.client.keymanager.keyexport.KeyExporter;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.navigation.HotkeyEvents;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.utils.SearchViewHelper;
import com.server.auditor.ssh.client.utils.EventBusProvider;
import com.server.auditor.ssh.client.utils.SnackbarHelper;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ToolbarUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.TrackerEvents;
import com.server.auditor.ssh.client.utils.sorting.SortHelper;
import com.server.auditor.ssh.client.utils.sorting.SortType;
import com.server.auditor.ssh.client.widget.SwipeRefreshStyler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlinx.coroutines.Dispatchers;

import org.greenrobot.eventbus.Subscribe;

public class IdentitiesFragment extends Fragment implements ConnectionStateListener, ActionMode.Callback, HostBucketsView {

    /**
     * Callback run by a floating menu button; onFabClicked runs it and then closes the menu.
     */
    public interface FabAction {
        void execute();
    }

    /**
     * Empty marker posted on the event bus; while the fragment is resumed and registered,
     * receiving it triggers reloadItems.
     */
    public static class IdentityUpdateEvent {
    }

    private GridLayoutManagerComponent gridLayoutManagerComponent = new GridLayoutManagerComponent();
    protected RecyclerView recyclerView;
    protected FloatingActionMenu floatingMenu;
    private MultiSwipeRefreshLayout swipeRefresh;
    /**
     * Flattened rows the adapter draws, built by buildSortedList: headers plus items, where type 0
     * rows carry identityItem, type 1 rows keyItem and type 2 rows knownHostItem. Positions
     * reported by the adapter index into this list, so it must not be rebuilt between reading a
     * position and using it.
     */
    protected List<IdentityListAdapter.Item> listItems = new ArrayList<>();
    /**
     * Unfiltered source lists refreshed from the database on every reloadItems; filtering copies
     * from them and never changes them.
     */
    protected List<Identity> identities = new ArrayList<>();
    protected List<SshKeyItem> storageKeys = new ArrayList<>();
    protected List<MultiKeyItem> multiKeys = new ArrayList<>();
    private MenuItemImpl searchItem;
    private Toolbar toolbar;
    /**
     * When set, the fragment acts as a picker: long clicks do nothing and clicks deliver the
     * chosen identity or key instead of opening editors.
     */
    private PickerHost.OnItemPickListener<Object> resultListener;
    private IdentityActionHelper navigator;
    private HostSelector hostSelector;
    private String identityHeader;
    private String keysHeader;
    private String multiKeysHeader;
    protected IdentityListAdapter adapter;
    protected ActionModeHelper actionModeHelper = new ActionModeHelper();
    private SshKeyDeleter keyActions;
    private KeyExporter keyFileHelper;
    /**
     * Database model of the first selected key, set in onActionItemClicked and read later by
     * onExportResult, which runs only after the document picker returns.
     */
    private SshKeyDBModel selectedKey;
    private EmptyHintController emptyHintHelper = new EmptyHintController();
    /**
     * Current search text, reapplied on every reloadItems so a reload keeps the filter; cleared
     * when the search view collapses.
     */
    private String searchQuery = "";
    /**
     * True while the search view is expanded; reloadItems then skips invalidating the options
     * menu.
     */
    private boolean searchActive = false;
    private SortHelper sortHelper;
    private ActivityResultLauncher<Intent> exportLauncher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The grid layout provides content_frame, into which the swipeable recycler layout is
        // inflated and attached.
        View fragment = inflater.inflate(R.layout.grid_view_layout, container, false);
        View container_layout = inflater.inflate(R.layout.swipable_recycler_fragment,
                (FrameLayout) fragment.findViewById(R.id.content_frame));
        ViewGroup emptyView = container_layout.findViewById(R.id.empty_view_container);

        // The empty-state view is wired only when a subclass returns a non-zero layout and the
        // container exists, so returning 0 from getEmptyLayoutRes leaves no empty hint.
        if (getEmptyLayoutRes() != 0 && emptyView != null) {
            View container_empty = inflater.inflate(getEmptyLayoutRes(), emptyView);
            emptyHintHelper.bind(container_empty);
            emptyHintHelper.setHintResId(getEmptyHintRes());
            emptyHintHelper.setQueryView((TextView) fragment.findViewById(R.id.search_hint));
        }

        // The recycler must exist before gridLayoutManagerComponent.attach below receives it.
        setupRecyclerView(fragment);
        initFabMenus();

        swipeRefresh = fragment.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshStyler.applyColors(swipeRefresh);
        // Only a pull gesture on the recycler starts a refresh; the listener starts a full sync.
        swipeRefresh.setSwipeableChildren(R.id.recycler_view);
        swipeRefresh.setOnRefreshListener(createRefreshListener());

        gridLayoutManagerComponent.attach(getActivity(), this.recyclerView);
        // The spinner follows the login status value, bound to the view lifecycle so observation
        // stops when the view is destroyed.
        AppSettings.getInstance().getLoginStatus().observe(getViewLifecycleOwner(), this::setRefreshing);

        return fragment;
    }

    protected void initFabMenus() {
        // The floating menu belongs to the activity and is shared between screens, so earlier
        // buttons are removed before this fragment adds its own; the single add button is hidden
        // because the menu replaces it.
        floatingMenu = ((FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu));
        if (floatingMenu != null) {
            floatingMenu.removeAllMenuButtons();
            floatingMenu.hideMenuButton(false);
        }

        FloatingActionButton fabButton = ((FloatingActionButton) getActivity().findViewById(R.id.floating_action_button));
        if (fabButton != null) {
            fabButton.setImageResource(R.drawable.fab_add);
            fabButton.hide(false);
            fabButton.setEnabled(true);
        }

        // Buttons appear in the order they are added here.
        addNewIdentityButton();
        addPasteKeyButton();
        addGenerateKeyButton();
        addImportKeyButton();
        closeFabMenu();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pull-to-refresh is allowed only while sync is enabled, checked each time the fragment
        // starts so a changed setting takes effect on return.
        if (swipeRefresh != null) {
            if (!AppSettings.getInstance().isSyncEnabled()) {
                swipeRefresh.setEnabled(false);
            } else {
                swipeRefresh.setEnabled(true);
            }
        }
    }

    private void showExportFailed(){
        SnackbarHelper.Companion.make(requireActivity(), requireView(), R.string.toast_export_failed, BaseTransientBottomBar.LENGTH_SHORT).show();
    }

    private void showExportSuccess(){
        SnackbarHelper.Companion.make(requireActivity(), requireView(), R.string.toast_export_sucsses, BaseTransientBottomBar.LENGTH_SHORT).show();
    }

    /**
     * Replaces the content_frame container with the identity form and adds it to the back stack so
     * Back returns here. The returned commit id is ignored by the FabAction and hotkey callers.
     */
    private int showNewIdentityFragment(){
        return getFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, new CreateIdentityFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The toolbar is looked up once here and later recoloured when the search view expands or
        // collapses.
        toolbar = getActivity().findViewById(R.id.toolbar);
        // The sort helper stores the choice under getSortPreferenceKey and calls reloadItems after
        // the user picks a new order.
        sortHelper = new SortHelper(getActivity(), getSortPreferenceKey(), this::reloadItems);
        // Registered during onCreate because the Activity Result API needs launchers registered
        // before the fragment starts.
        exportLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onExportResult
        );
        // Writes exported keys on the IO dispatcher and reports back through
        // KeyExporter.ExportCallback.
        keyFileHelper = new KeyExporter(Dispatchers.getIO(), TermiusApplication.getInstance().getContentResolver(), ExceptionLogger.INSTANCE);
    }

    protected void addNewIdentityButton() {
        FloatingActionButton button = (FloatingActionButton) LayoutInflater.from(getActivity()).
                inflate(R.layout.identities_new_identity_menu_button, floatingMenu, false);
        addFabButton(button, this::showNewIdentityFragment);
    }

    protected void addPasteKeyButton() {
        FloatingActionButton button = (FloatingActionButton) LayoutInflater.from(getActivity()).
                inflate(R.layout.identities_paste_key_menu_button, floatingMenu, false);
        addFabButton(button, this::pasteKey);
    }

    protected void addGenerateKeyButton() {
        FloatingActionButton button = (FloatingActionButton) LayoutInflater.from(getActivity()).
                inflate(R.layout.identities_generate_key_menu_button, floatingMenu, false);
        addFabButton(button, this::openKeyGenerator);
    }

    protected void addImportKeyButton() {
        FloatingActionButton button = (FloatingActionButton) LayoutInflater.from(getActivity()).
                inflate(R.layout.identities_import_key_menu_button, floatingMenu, false);
        addFabButton(button, this::importKey);
    }

    /**
     * Each button runs its action through onFabClicked; showMenuButton makes the menu button
     * visible again after initFabMenus hid it.
     */
    private void addFabButton(FloatingActionButton button, FabAction action) {
        button.setOnClickListener((v) -> onFabClicked(action, v));
        if (floatingMenu != null) {
            floatingMenu.addMenuButton(button);
            floatingMenu.showMenuButton(false);
        }
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (getActivity() != null) {
            inflater.inflate(R.menu.grid_menu, menu);
            // The search item is kept in a field because onItemClick collapses it on every click,
            // so that call needs the menu to have been created.
            searchItem = (MenuItemImpl) menu.findItem(R.id.search);

            if (searchItem != null) {
                SearchViewHelper searchViewHelper = new SearchViewHelper(getActivity(), searchItem);
                searchViewHelper.init();
                searchViewHelper.setOnActionExpandListener(createExpandListener());
                searchViewHelper.setOnQueryTextListener(createQueryListener());
            }

            sortHelper.createMenu(menu, inflater);
            ThemeUtils.tintMenuIcons(menu, false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Header titles are read here so the create*Header methods can build header rows from them on
     * each rebuild.
     */
    private void setupRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);

        int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        identityHeader = getString(R.string.identity_header_title);
        keysHeader = getString(R.string.shh_keys_header_title);
        multiKeysHeader = getString(R.string.shh_multi_keys_header_title);

        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalSpacing, verticalSpacing));

        adapter = new IdentityListAdapter(listItems, this);

        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    protected SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        // Pulling to refresh starts a full sync; the spinner is stopped by the login status
        // observer, not by this listener.
        return () -> AppDependencies
                .getInstance()
                .getSyncServiceHelper()
                .startFullSync();
    }

    private SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {

            // Both typing and submitting apply the query at once, so results follow each
            // keystroke.
            @Override
            public boolean onQueryTextChange(String newText) {
                applySearchQuery(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                applySearchQuery(query);
                return true;
            }
        };
    }

    /**
     * Stores the text first so a later reloadItems keeps applying it, then rebuilds listItems and
     * redraws everything because the filter can change any row.
     */
    private void applySearchQuery(String newText) {
        searchQuery = newText;
        filterItems(newText);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private MenuItem.OnActionExpandListener createExpandListener() {
        return new MenuItem.OnActionExpandListener() {

            // Restores the toolbar colour, recomputes the empty hint without a query and shows the
            // floating menu again. The list itself is not re-filtered here; clearing searchQuery
            // makes the next reloadItems show all items.
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                ToolbarUtils.setElementsColor(toolbar, ThemeUtils.getColorFromAttr(getContext(), R.attr.toolbarElementColor));
                emptyHintHelper.updateVisibility(listItems.size() == 0, null);
                showFabMenu();
                searchQuery = "";
                searchActive = false;

                EventBusProvider.get().post(new FragmentVisibilityEvent(true));
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Theme type 0 gets black toolbar elements while searching, any other theme type
                // white.
                if (AppSettings.getInstance().getThemeType() == 0) {
                    ToolbarUtils.setElementsColor(toolbar, getResources().getColor(R.color.palette_black));
                } else {
                    ToolbarUtils.setElementsColor(toolbar, getResources().getColor(R.color.palette_white));
                }
                hideFabMenu();
                searchActive = true;

                // Tells bus subscribers the fragment's normal chrome is hidden while searching;
                // collapse posts true.
                EventBusProvider.get().post(new FragmentVisibilityEvent(false));
                return true;
            }
        };
    }

    /**
     * Despite the name, the array holds listItems positions of selected key rows, with -1 for
     * slots that are not keys. Does nothing without a deleter. A shared key cannot be deleted
     * without shared access, so each such key shows its own alert and is skipped while the rest
     * are deleted.
     */
    private void deleteIdentities(long[] positions) {
        if (keyActions == null) {
            return;
        }

        if (positions != null) {
            for (long localId : positions) {
                if (localId != -1) {
                    SshKeyItem key = listItems.get((int) localId).keyItem;
                    if (key.isShared() && !AppSettings.getInstance().hasSharedAccess()) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.delete_shared_item_alert_message)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                    } else {
                        keyActions.deleteKey(key, false);
                    }
                }
            }

            // Called once after the loop, even when every key was skipped or all slots were -1.
            keyActions.getCallback().onDeleted();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume shows changes made in the editor and generator activities
        // started from here.
        reloadItems();
        // Bus registration is paired with onPause so events only arrive while the fragment is in
        // the foreground.
        EventBusProvider.get().register(this);
    }

    @Override
    public void onPause() {
        EventBusProvider.get().unregister(this);
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Search and sort are hidden when listItems is empty; because listItems is the filtered
        // list, a query that matches nothing also counts as empty.
        boolean hasItems = listItems.size() > 0;

        if (menu.findItem(R.id.search) != null) {
            menu.findItem(R.id.search).setVisible(hasItems);
        }

        if (menu.findItem(R.id.sort_type) != null) {
            menu.findItem(R.id.sort_type).setVisible(hasItems);
        }
    }

    @Override
    public void onDestroyView() {
        gridLayoutManagerComponent.detach();
        super.onDestroyView();
    }

    /**
     * Hotkey for a new item: opens the identity form and asks the drawer activity to show a toast
     * naming the hotkey.
     */
    @Subscribe
    public void onNewItemEvent(HotkeyEvents.NewItemEvent event) {
        showNewIdentityFragment();
        EventBusProvider.get().post(new SshNavigationDrawerActivity.HotkeysToastEvent(getString(R.string.hotkey_new_identity_toast)));
    }

    @Subscribe
    public void onUpdateIdentityEvent(IdentityUpdateEvent event) {
        reloadItems();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sort_type) {
            sortHelper.showSortDialog(getActivity());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        AnalyticsTracker.getInstance().sendEvent(TrackerEvents.Screen.KEYCHAIN);
        // The floating menu is hidden only when the helper actually created the action mode.
        boolean handled = actionModeHelper.onCreateActionMode(mode, menu, getMenuRes());

        if (handled) {
            hideFabMenu();
        }

        return handled;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Runs on every invalidate, so the title and menu follow the current selection count.
        final List selectedPositions = adapter.getSelectedPositions();

        mode.setTitle(getString(R.string.d_selected, selectedPositions.size()));
        menu.setGroupVisible(R.id.menu_group_individual, true);
        MenuItem itemExportToHost = menu.findItem(R.id.export_to_host);
        itemExportToHost.setVisible(true);
        MenuItem itemExportToFile = menu.findItem(R.id.export_to_file);
        itemExportToFile.setVisible(true);
        MenuItem itemExportByMail = menu.findItem(R.id.export_via_email);
        itemExportByMail.setVisible(true);

        // With exactly one selection, edit is shown and the export actions only for a type 1 key
        // row; the bounds check guards against a position left over from a rebuilt list. With zero
        // or several selections edit and exports are hidden.
        if (selectedPositions.size() == 1) {
            if ((Integer) selectedPositions.get(0) >= 0 && (Integer) selectedPositions.get(0) < adapter.getItemCount()) {
                IdentityListAdapter.Item key = listItems.get((Integer) selectedPositions.get(0));
                boolean isKey = key.getType() == 1;
                menu.findItem(R.id.edit).setVisible(true);
                menu.findItem(R.id.export_to_host).setVisible(isKey);
                menu.findItem(R.id.export_to_file).setVisible(isKey);
                menu.findItem(R.id.export_via_email).setVisible(isKey);

                // Edit and delete stay visible but disabled when the selection holds a shared item
                // and the account lacks shared access.
                if (isSharedItem(key) && !AppSettings.getInstance().hasSharedAccess()) {
                    setEditDeleteEnabled(menu, false);
                } else {
                    setEditDeleteEnabled(menu, true);
                }
            }
        } else {
            menu.findItem(R.id.edit).setVisible(false);
            menu.findItem(R.id.export_to_host).setVisible(false);
            menu.findItem(R.id.export_to_file).setVisible(false);
            menu.findItem(R.id.export_via_email).setVisible(false);

            if (hasSharedSelected(selectedPositions) && !AppSettings.getInstance().hasSharedAccess()) {
                setEditDeleteEnabled(menu, false);
            } else {
                setEditDeleteEnabled(menu, true);
            }
        }

        // Clear is offered only when something is selected; the two select-by-type actions are
        // always shown.
        if (selectedPositions.size() > 0) {
            menu.findItem(R.id.clear_selections).setVisible(true);
        } else {
            menu.findItem(R.id.clear_selections).setVisible(false);
        }
        menu.findItem(R.id.select_identities).setVisible(true);
        menu.findItem(R.id.select_ssh_keys).setVisible(true);

        ThemeUtils.tintMenuIcons(menu, true);

        return true;
    }

    /**
     * Null-checked because a menu without edit or delete items is skipped.
     */
    void setEditDeleteEnabled(Menu menu, boolean isEnabled) {
        MenuItem itemEdit = menu.findItem(R.id.edit);
        MenuItem itemDelete = menu.findItem(R.id.delete);
        if (itemEdit != null) {
            itemEdit.setEnabled(isEnabled);
        }
        if (itemDelete != null) {
            itemDelete.setEnabled(isEnabled);
        }
    }

    /**
     * True as soon as any selected row is shared; positions index into listItems.
     */
    boolean hasSharedSelected(List<Integer> selectedPositions) {
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (isSharedItem(listItems.get(selectedPositions.get(i)))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only type 0 and type 1 rows carry a shared flag; headers, multi-keys and other types count
     * as not shared.
     */
    boolean isSharedItem(IdentityListAdapter.Item item) {
        switch (item.getType()) {
            case 0:
                return item.identityItem.isShared();
            case 1:
                return item.keyItem.isShared();
            default:
                return false;
        }
    }

    protected void hideFabMenu() {
        floatingMenu.hideMenu(true);
    }

    protected void showFabMenu() {
        floatingMenu.showMenu(true);
    }

    /**
     * A null status counts as not refreshing.
     */
    private void setRefreshing(Boolean refreshed) {
        if (refreshed != null && refreshed) {
            swipeRefresh.setRefreshing(true);
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    protected void closeFabMenu() {
        // Closes an open menu without animation while the buttons are rebuilt; a closed menu is
        // left as it is.
        if (floatingMenu != null && floatingMenu.isOpened()) {
            floatingMenu.toggle(false);
        }
    }

    private void onFabClicked(FabAction action, View v) {
        // The action runs before the menu closes, so an action that starts a new screen does so
        // while the menu is still animating shut.
        action.execute();

        if (floatingMenu != null) {
            floatingMenu.close(true);
        }
    }

    /**
     * Preference key handed to SortHelper in onCreate.
     */
    protected String getSortPreferenceKey() {
        return "identity_sort_type";
    }

    /**
     * Reads the stored order under the literal key, defaulting to SortHelper.DEFAULT_SORT_TYPE.
     * Enum valueOf throws IllegalArgumentException when the stored string is not a SortType
     * constant name.
     */
    private SortType getSortType() {
        return SortType.valueOf(
                AppSettings.getInstance().getPreferences().getString(
                        "identity_sort_type", SortHelper.DEFAULT_SORT_TYPE.name()
                )
        );
    }

    /**
     * Sorts the filtered lists in place, which are new lists built by the filter methods, then
     * rebuilds listItems from scratch. Multi-keys are never sorted and keep the order in which
     * they were loaded; a sort type without a case here leaves every list in filtered order.
     */
    public void buildSortedList(List<Identity> sortedIdentities, List<SshKeyItem> sortedStorageKeys, List<MultiKeyItem> sortedMultiKeys) {
        listItems.clear();

        switch (getSortType()) {
            case ByName:
                // Null entries compare as equal to anything; titles compare without case, so
                // "alpha" sorts before "Beta".
                Collections.sort(sortedIdentities, (identity1, identity2) -> {
                    if (identity1 == null || identity2 == null) {
                        return 0;
                    }
                    return identity1.getTitle().compareToIgnoreCase(identity2.getTitle());
                });
                Collections.sort(sortedStorageKeys, (key1, key2) -> {
                    if (key1 == null || key2 == null) {
                        return 0;
                    }
                    return key1.getTitle().compareToIgnoreCase(key2.getTitle());
                });
                break;
            case ByDate:
                // Arguments are swapped so higher ids come first: ids 3, 7, 5 become 7, 5, 3,
                // which puts entries with higher ids on top.
                Collections.sort(sortedIdentities, (identity1, identity2) -> {
                    if (identity2 == null || identity1 == null) {
                        return 0;
                    }
                    return ((Long) identity2.getId()).compareTo(identity1.getId());
                });
                Collections.sort(sortedStorageKeys, (key1, key2) -> {
                    if (key2 == null || key1 == null) {
                        return 0;
                    }
                    return ((Integer) key2.getId()).compareTo(key1.getId());
                });
                break;
        }

        buildItems(sortedIdentities, sortedStorageKeys, sortedMultiKeys);
    }

    /**
     * Section order is fixed: multi-keys, then identities, then stored keys, each section headed
     * only when it has rows.
     */
    protected void buildItems(
            List<Identity> sortedIdentities,
            List<SshKeyItem> sortedStorageKeys,
            List<MultiKeyItem> sortedMultiKeys
    ) {
        addMultiKeyItems(sortedMultiKeys);
        addIdentityItems(sortedIdentities);
        addStorageKeyItems(sortedStorageKeys);
    }

    /**
     * Full refresh: database reads, then filtering with the current query, then a redraw.
     * Invalidating the options menu recomputes search and sort visibility in onPrepareOptionsMenu,
     * but this is skipped while the search view is expanded.
     */
    public void reloadItems() {
        loadIdentities();
        loadStorageKeys();
        loadMultiKeys();

        filterItems(searchQuery);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

        if (getActivity() != null && !searchActive) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void filterItems(String query) {
        String lowerQuery = query.toLowerCase(Locale.ENGLISH);
        List<Identity> filteredIdentities = filterIdentities(lowerQuery);
        List<SshKeyItem> filteredStorageKeys = filterStorageKeys(lowerQuery);
        List<MultiKeyItem> filteredMultiKeys = filterMultiKeys(lowerQuery);

        buildSortedList(filteredIdentities, filteredStorageKeys, filteredMultiKeys);

        // The empty hint receives the query so it can show that no result matched it rather than
        // that the keychain is empty.
        emptyHintHelper.updateVisibility(listItems.size() == 0, query);
    }

    /**
     * Subclasses may return 0 to skip the empty-state view entirely.
     */
    protected int getEmptyLayoutRes() {
        return R.layout.keychain_empty_layout;
    }

    protected int getEmptyHintRes() {
        return R.string.empty_hint_ssh_keychain;
    }

    protected void loadIdentities() {
        identities.clear();
        identities.addAll(AppDependencies.getInstance().getIdentityDbAdapter().getItemsForBaseAdapter());
    }

    protected void loadStorageKeys() {
        storageKeys.clear();
        storageKeys.addAll(AppDependencies.getInstance().getSshKeyDbAdapter().getStorageKeysItemListView());
    }

    protected void loadMultiKeys() {
        multiKeys.clear();
        // The stored value is read as bytes with an empty default and turned into a String with
        // the platform default charset, so a missing entry yields an empty name.
        String userName = new String(AppSettings.getInstance().getSecureStorage().read("7465616D5F696E666F5F6E616D65", new byte[0]));
        // Multi-keys are only loaded when a stored name is present
        if (!TextUtils.isEmpty(userName)) {
            multiKeys.addAll(AppDependencies.getInstance().getMultiKeyDbAdapter().getItemsForBaseAdapter(userName));
        }
    }

    /**
     * Splits the query on whitespace and keeps an identity when any word occurs in its title or
     * username, so "prod root" returns identities matching either word. Results are grouped by
     * word and, within a word, follow the source order; the contains check stops an identity
     * matching two words from being added twice.
     */
    protected List<Identity> filterIdentities(String query) {
        List<Identity> filteredIdentities = new ArrayList<>(identities.size());

        String[] queries = null;

        if (!query.isEmpty()) {
            // A query with leading whitespace yields an empty first word, and every non-null title
            // contains the empty string, so every item with a title then passes.
            queries = query.split("\\s+");
        }

        String title, username;
        boolean isTitleMatch, isUserNameMatch;

        if (queries != null) {
            for (String match : queries) {
                for (Identity identity : identities) {
                    title = identity.getTitle();
                    username = identity.getUsername();

                    isTitleMatch = (title != null && title.toLowerCase(Locale.ENGLISH).contains(match));
                    isUserNameMatch = (username != null && username.toLowerCase(Locale.ENGLISH).contains(match));

                    if (isTitleMatch || isUserNameMatch) {
                        if (!filteredIdentities.contains(identity)) {
                            filteredIdentities.add(identity);
                        }
                    }
                }
            }
        } else {
            filteredIdentities.addAll(identities);
        }

        return filteredIdentities;
    }

    /**
     * Same word-by-word, any-word matching as filterIdentities, but only against the key title;
     * keys with a null title never match a non-empty query.
     */
    protected List<SshKeyItem> filterStorageKeys(String query) {
        List<SshKeyItem> filteredStorageKeys = new ArrayList<>(storageKeys.size());

        String[] queries = null;

        if (!query.isEmpty()) {
            queries = query.split("\\s+");
        }

        String title;

        if (queries != null) {
            for (String match : queries) {
                for (SshKeyItem key : storageKeys) {
                    title = key.getTitle();

                    if (title != null && title.toLowerCase(Locale.ENGLISH).contains(match)) {
                        if (!filteredStorageKeys.contains(key)) {
                            filteredStorageKeys.add(key);
                        }
                    }
                }
            }
        } else {
            filteredStorageKeys.addAll(storageKeys);
        }

        return filteredStorageKeys;
    }

    /**
     * Matches each word against the footer text built from the ssh_multikey_footer format and the
     * key's name, so words in the format text itself also match every multi-key. The format
     * resource is read only when there is a query.
     */
    protected List<MultiKeyItem> filterMultiKeys(String query) {
        List<MultiKeyItem> filteredMultiKeys = new ArrayList<>(multiKeys.size());

        String[] queries = null;

        if (!TextUtils.isEmpty(query)) {
            queries = query.split("\\s+");
        }

        String footer;

        if (queries != null) {
            String formatMultiKeyFooter = getString(R.string.ssh_multikey_footer);
            for (String match : queries) {
                for (MultiKeyItem key : multiKeys) {
                    footer = String.format(formatMultiKeyFooter, key.getName());
                    if (footer.toLowerCase(Locale.ENGLISH).contains(match) && !filteredMultiKeys.contains(key)) {
                        filteredMultiKeys.add(key);
                    }
                }
            }
        } else {
            filteredMultiKeys.addAll(multiKeys);
        }

        return filteredMultiKeys;
    }

    @Override
    public boolean onItemLongClick(int position, Point point, CheckedChangeListener checkedChangeListener) {
        // In picker mode long presses are ignored and returning false leaves the event unconsumed.
        if (resultListener != null) {
            return false;
        }

        // A 300 ms delay is set before the selection animation; deleteSelection sets it back to 0.
        adapter.setAnimationDelay(300);

        // The first long press selects the row and starts the action mode; once the mode is
        // active, a long press behaves like a plain click and toggles selection through
        // onItemClick.
        if (!actionModeHelper.isActionModeActive()) {
            adapter.toggleSelection(position);
            checkedChangeListener.onCheckedChanged(adapter.isSelected(position), adapter.hasSelection());
            actionModeHelper.startActionMode((AppCompatActivity) getActivity(), this);
        } else {
            onItemClick(position, checkedChangeListener);
        }

        return true;
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener checkedChangeListener) {
        // The search view is collapsed on every click, which resets the query and shows the
        // floating menu again.
        IdentityListAdapter.Item key = listItems.get(position);
        searchItem.collapseActionView();

        // Picker mode delivers type 0 and type 1 rows; other rows, such as headers, are ignored.
        if (resultListener != null) {
            if (key.getType() == 0) {
                resultListener.onItemPicked(key.identityItem);
            }
            if (key.getType() == 1) {
                resultListener.onItemPicked(key.keyItem);
            }
        } else {
            if (actionModeHelper.isActionModeActive()) {
                selectItem(key, position, checkedChangeListener);
            } else if (navigator != null && hostSelector != null) {
                if (key.getType() == 0) {
                    navigator.onItemChosen(key.identityItem.getId());
                } else if (key.getType() == 1) {
                    openKeyEditor(key.keyItem.getId());
                } else if (key.getType() == 2) {
                    hostSelector.onKnownHostClick(key.knownHostItem);
                }
            }
        }
    }

    /**
     * Type 2 rows cannot be selected. Deselecting the last row ends the action mode, otherwise the
     * mode is invalidated so onPrepareActionMode refreshes the title and menu.
     */
    private void selectItem(IdentityListAdapter.Item item, int position, CheckedChangeListener checkedChangeListener) {
        if (item.getType() != 2) {
            adapter.setAnimationDelay(300);
            adapter.toggleSelection(position);
            checkedChangeListener.onCheckedChanged(adapter.isSelected(position), adapter.hasSelection());
            if (adapter.getSelectedItemCount() == 0) {
                actionModeHelper.getActionMode().finish();
            } else {
                actionModeHelper.getActionMode().invalidate();
            }
        }
    }

    /**
     * Opens the key editor in "edit" mode with both the loaded model and its local id as extras.
     */
    private void openKeyEditor(int id) {
        SshKeyDBModel sshKeyModel = AppDependencies.getInstance().getSshKeyDbAdapter().getItemByLocalId(id);
        Intent intent = new Intent(getActivity(), SshKeyManagerChangeActivity.class);
        intent.setAction("edit");
        intent.putExtra("ssh_key_extra", sshKeyModel);
        intent.putExtra("idOfKeyOfDataBase", id);
        this.startActivity(intent);
    }

    /**
     * Selecting from the row's select control acts like a long press without a touch point.
     */
    @Override
    public boolean onItemSelectClick(int position, CheckedChangeListener checkedChangeListener) {
        return onItemLongClick(position, null, checkedChangeListener);
    }

    @Override
    public int getTitleResId() {
        return R.string.ssh_identities;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Reads the first selected row before the switch so every action sees the same
        // selectedKey; for rows that are not type 1, key and selectedKey stay null.
        final List selectedPositions = adapter.getSelectedPositions();
        SshKeyItem key = null;
        selectedKey = null;

        if (listItems.get((Integer) selectedPositions.get(0)).getType() == 1) {
            key = listItems.get((Integer) selectedPositions.get(0)).keyItem;
            selectedKey = AppDependencies.getInstance().getSshKeyDbAdapter().getItemByLocalId(key.getId());
        }

        switch (item.getItemId()) {
            case R.id.clear_selections:
                // Clear and the two select-by-type actions return early so mode.finish below is
                // skipped for them: select-by-type keeps the mode open, and clear finishes it
                // itself.
                actionModeHelper.getActionMode().finish();
                return true;
            case R.id.edit:
                editSelected();
                break;
            case R.id.delete:
                deleteSelection();
                break;
            case R.id.select_identities:
                selectAllOfType(0);
                return true;
            case R.id.select_ssh_keys:
                selectAllOfType(1);
                return true;
            case R.id.export_via_email:
                KeyExportUtils.exportViaEmail(getActivity(), selectedKey);
                break;
            case R.id.export_to_host:
                if (key != null) {
                    KeyExportUtils.exportToHost(getActivity(), selectedKey, key.getId());
                }
                break;
            case R.id.export_to_file:
                // Asks the system document picker for a target file named after the key label plus
                // ".pub"; the chosen location arrives in onExportResult, which reads selectedKey.
                Intent exportIntent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                exportIntent.addCategory(Intent.CATEGORY_OPENABLE);
                exportIntent.setTypeAndNormalize("*/*");
                exportIntent.putExtra(Intent.EXTRA_TITLE, selectedKey.getLabel() + ".pub");
                exportLauncher.launch(exportIntent);
                break;
            default:
                return false;
        }
        // Edit, delete and every export end the action mode after running, which clears the
        // selection in onDestroyActionMode.
        mode.finish();

        return true;
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Brings the floating menu back and drops any remaining selection, redrawing only when
        // something was selected.
        actionModeHelper.onDestroyActionMode();
        showFabMenu();

        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelections();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Menu resource inflated by ActionModeHelper when the action mode is created.
     */
    public int getMenuRes() {
        return R.menu.identities_menu;
    }

    /**
     * Splits the selection into two parallel arrays of the same length filled with -1: identity
     * slots hold identity ids, key slots hold listItems positions, because deleteIdentities looks
     * keys up by position. For example, selections [1, 4] where row 1 is identity 42 and row 4 is
     * a key give [42, -1] and [-1, 4]. Both deletions must run before reloadItems rebuilds
     * listItems, or the positions would point at different rows.
     */
    public void deleteSelection() {
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        if (selectedPositions.isEmpty()) {
            return;
        }
        adapter.setAnimationDelay(0);
        long[] identityPositions = new long[selectedPositions.size()];
        long[] keyPositions = new long[selectedPositions.size()];
        for (int i = 0; i < selectedPositions.size(); i++) {
            identityPositions[i] = -1;
            keyPositions[i] = -1;
            if (listItems.get(selectedPositions.get(i)).getType() == 0) {
                identityPositions[i] = listItems.get(selectedPositions.get(i)).identityItem.getId();
            } else if (listItems.get(selectedPositions.get(i)).getType() == 1) {
                keyPositions[i] = selectedPositions.get(i);
            }
        }
        deleteIdentities(keyPositions);
        navigator.deleteIdentities(getActivity(), identityPositions);
        reloadItems();
    }

    public void editSelected() {
        List selectedPositions = adapter.getSelectedPositions();

        // Editing needs exactly one selected row; anything else returns without acting.
        if (selectedPositions == null || selectedPositions.size() != 1) {
            return;
        }

        long[] intArray = new long[selectedPositions.size()];
        for (int i = 0; i < selectedPositions.size(); ++i) {
            intArray[i] = (Integer) selectedPositions.get(i);
        }

        IdentityListAdapter.Item key = listItems.get((int) intArray[0]);

        // Identities open through the navigator, keys through the key editor; any other row type
        // does nothing.
        if (key.getType() == 0) {
            navigator.onItemChosen((int) key.identityItem.getId());
        } else if (key.getType() == 1) {
            openKeyEditor(key.keyItem.getId());
        }
    }

    /**
     * Adds every row of the given type to the selection without deselecting rows already selected
     * or rows of other types. Only runs while the action mode is active; afterwards the overflow
     * menu is closed and the mode invalidated so the count and actions refresh.
     */
    private void selectAllOfType(int type) {
        if (!actionModeHelper.isActionModeActive()) {
            return;
        }

        for (int i = 0; i < listItems.size(); i++) {
            if (listItems.get(i).getType() == type) {
                if (!adapter.isSelected(i)) {
                    adapter.toggleSelection(i);
                }
            }
        }

        adapter.notifyDataSetChanged();
        actionModeHelper.getActionMode().getMenu().close();
        actionModeHelper.getActionMode().invalidate();
    }

    private void onExportResult(ActivityResult activityResult) {
        final int result = activityResult.getResultCode();

        // Returns silently when the picker was cancelled or no key was resolved from the
        // selection.
        if (result != Activity.RESULT_OK || selectedKey == null) {
            return;
        }

        Intent data = activityResult.getData();
        if (data != null) {
            Uri uri = data.getData();

            if (uri != null) {
                // The export runs on the IO dispatcher given to KeyExporter, and its callbacks
                // show a snackbar for the outcome.
                keyFileHelper.exportToFile(
                        selectedKey,
                        uri,
                        new KeyExporter.ExportCallback() {
                            @Override
                            public void onFailure() {
                                showExportFailed();
                            }

                            @Override
                            public void onSuccess() {
                                showExportSuccess();
                            }
                        }
                );
            }
        }
    }

    /**
     * Without a deleter, key deletion is skipped while identity deletion still runs through the
     * navigator.
     */
    public void setKeyActionHandler(SshKeyDeleter keyActionHandler) {
        this.keyActions = keyActionHandler;
    }

    /**
     * Passing a non-null listener switches clicks to picking; see onItemClick and onItemLongClick.
     */
    public void setResultListener(PickerHost.OnItemPickListener<Object> listener) {
        resultListener = listener;
    }

    public void setNavigator(IdentityActionHelper navigator) {
        this.navigator = navigator;
    }

    public void setHostSelector(HostSelector hostSelector) {
        this.hostSelector = hostSelector;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 12 with RESULT_OK is handled, and its returned intent is forwarded to
        // importKeyAction.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 12:
                    importKeyAction(data);
                    break;
            }
        }
    }

    private void importKey() {
        // Hands this fragment to KeyImporter so the importer can start its flow on its behalf.
        KeyImporter loaderHelper = new KeyImporter(getActivity(), this);
        loaderHelper.start();
    }

    private void openKeyGenerator() {
        startActivity(new Intent(getActivity(), SshKeyGenActivity.class));
    }

    private void pasteKey() {
        Intent intent = new Intent(getActivity(), SshKeyManagerChangeActivity.class);
        intent.setAction("new");
        // Opens the key editor in "new" mode for a pasted key.
        startActivityForResult(intent, 1105);
    }

    /**
     * Reuses the returned intent, keeping its data and extras, and retargets it to the key editor
     * with the "import" action.
     */
    private void importKeyAction(Intent data) {
        data.setClass(getActivity(), SshKeyManagerChangeActivity.class);
        data.setAction("import");
        startActivity(data);
    }

    /**
     * The header is added lazily before the first identity, so an empty list adds no header at
     * all; with two identities the rows are header, first, second. A subclass returning null from
     * createIdentityHeader gets rows without a header.
     */
    protected void addIdentityItems(List<Identity> identities) {
        IdentityListAdapter.Item identityHeader = createIdentityHeader();

        for (Identity identity : identities) {
            if (identityHeader != null) {
                listItems.add(identityHeader);

                identityHeader = null;
            }

            listItems.add(new IdentityListAdapter.Item(identity));
        }
    }

    protected IdentityListAdapter.Item createIdentityHeader() {
        return new IdentityListAdapter.Item(identityHeader);
    }

    /**
     * Same lazy-header pattern as addIdentityItems, for stored keys.
     */
    protected void addStorageKeyItems(List<SshKeyItem> storageKeys) {
        IdentityListAdapter.Item keysHeader = createKeysHeader();
        for (SshKeyItem key : storageKeys) {
            if (keysHeader != null) {
                listItems.add(keysHeader);

                keysHeader = null;
            }

            listItems.add(new IdentityListAdapter.Item(key));
        }
    }

    protected IdentityListAdapter.Item createKeysHeader() {
        return new IdentityListAdapter.Item(keysHeader);
    }

    /**
     * Same lazy-header pattern, for multi-keys; this section comes first in listItems.
     */
    protected void addMultiKeyItems(List<MultiKeyItem> multiKeys) {
        IdentityListAdapter.Item multikeysHeader = createMultiKeysHeader();
        for (MultiKeyItem key : multiKeys) {
            if (multikeysHeader != null) {
                listItems.add(multikeysHeader);

                multikeysHeader = null;
            }

            listItems.add(new IdentityListAdapter.Item(key));
        }
    }

    protected IdentityListAdapter.Item createMultiKeysHeader() {
        return new IdentityListAdapter.Item(multiKeysHeader);
    }
}
