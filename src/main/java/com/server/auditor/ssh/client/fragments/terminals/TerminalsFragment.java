/*
 * Lists the app's active terminal connections, read from SessionManager, in a RecyclerView that
 * can switch between list and grid layouts, and offers per-connection and multi-selection actions.
 * onResume calls refreshConnections, which rebuilds the shared connections list that the adapter
 * also holds. onResume also registers for bus events that trigger the same refresh, and onPause
 * unregisters and empties the list. A long click starts an action mode in which clicks toggle
 * selection and the contextual menu acts on the selected connections through the injected
 * presenter. The view mode is read from preferences in onCreate and written back in onDestroyView.
 */
package com.server.auditor.ssh.client.fragments.terminals;

import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.app.KeyValueRepository;
import com.server.auditor.ssh.client.fragments.containers.NavigationHost;
import com.server.auditor.ssh.client.fragments.history.ActionModeHelper;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.fragments.EmptyHintController;
import com.server.auditor.ssh.client.fragments.GridLayoutManagerComponent;
import com.server.auditor.ssh.client.fragments.quickconnect.QuickConnectViewHelper;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.BaseConnection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.navigation.NavigationEvents;
import com.server.auditor.ssh.client.interfaces.ConnectionStateListener;
import com.server.auditor.ssh.client.common.ViewMode;
import com.server.auditor.ssh.client.onboarding.OnboardingActivity;
import com.server.auditor.ssh.client.events.connections.ConnectionsChangedEvent;
import com.server.auditor.ssh.client.utils.BusProvider;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.analytics.TrackerEvents;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as the connection-state listener, the action-mode callback and the adapter's click
 * listener, so selection, action mode and menu state all meet here; setPresenter and
 * setContainerCallback are expected to be called by the host before user interaction.
 */
public class TerminalsFragment extends Fragment implements ConnectionStateListener, ActionMode.Callback, ConnectionsAdapter.ItemClickListener {

    protected RecyclerView recyclerView;
    protected ConnectionsAdapter adapter;
    /**
     * The same list instance is passed to the adapter in createAdapter, so every refresh mutates
     * it in place; assigning a new list here later would leave the adapter showing the old one.
     */
    protected List<ConnectionsAdapter.ConnectionItem> connections = new ArrayList<>();

    private KeyValueRepository preferences;
    private com.server.auditor.ssh.client.fragments.containers.NavigationHost containerCallback;
    private ConnectionActionsPresenter presenter;
    private SpacingItemDecoration itemDecoration;
    private GridLayoutManagerComponent hintHelper = new GridLayoutManagerComponent();
    private EmptyHintController emptyStateHelper = new EmptyHintController();

    /**
     * Only a placeholder until onCreate replaces it with the persisted mode.
     */
    private ViewMode viewMode = ViewMode.LIST_MODE;
    protected ActionModeHelper actionModeHelper = new ActionModeHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        preferences = AppSettings.getInstance().getKeyValueRepository();
        // The stored value is the enum ordinal written in onDestroyView; the resource default is
        // used on first launch.
        int viewModeIndex = preferences.getInt("LastViewMode", getResources().getInteger(R.integer.default_view_mode));

        // The index must be a valid ordinal of ViewMode, because values()[i] throws for any
        // out-of-range number; for example 0 selects the first declared constant.
        viewMode = ViewMode.values()[viewModeIndex];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.grid_view_layout, container, false);
        FrameLayout contentFrame = (FrameLayout) rootView.findViewById(R.id.content_frame);
        // Passing contentFrame as root attaches the inflated layout to it and returns contentFrame
        // itself, so the lookup below searches the whole frame.
        View terminalsRecyclerLayout = inflater.inflate(R.layout.terminals_recycler_layout, contentFrame);

        ViewGroup emptyContainerView = (ViewGroup) terminalsRecyclerLayout.findViewById(R.id.empty_view_container);

        int emptyViewId = getEmptyLayoutId();

        // The empty view is bound only when the layout provides a container; otherwise
        // emptyStateHelper stays unbound while refreshConnections still calls it.
        if (emptyViewId != 0 && emptyContainerView != null) {
            View emptyView = inflater.inflate(emptyViewId, emptyContainerView);
            emptyStateHelper.bind(emptyView);
            emptyStateHelper.setHintResId(R.string.empty_terminals_hint_text);
        }

        // Must run before hintHelper.attach, which receives the recyclerView field that
        // setupRecyclerView assigns.
        setupRecyclerView(rootView);
        setupEmptyView();
        hintHelper.attach(getActivity(), recyclerView);

        return rootView;
    }

    private int getEmptyLayoutId() {
        return R.layout.terminals_empty_layout;
    }

    private void setupEmptyView() {
    }

    /**
     * Builds the list's spacing, quick-connect header, adapter and click handler, and also resets
     * floating buttons owned by the host activity.
     */
    private void setupRecyclerView(final View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        int horizontalSpacing = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        // Grid cards use a separate vertical gap; onOptionsItemSelected later changes the same
        // decoration object, so it is kept in a field rather than recreated.
        if (viewMode == ViewMode.GRID_MODE) {
            verticalSpacing = getResources().getDimensionPixelSize(R.dimen.terminal_preview_vertical_space_grid);
        }
        itemDecoration = new SpacingItemDecoration(horizontalSpacing, verticalSpacing);

        recyclerView.addItemDecoration(itemDecoration);

        initQuickConnect(rootView);

        // The floating buttons live in the activity layout, not this fragment's, so each may be
        // absent; when present, they are hidden and the menu's buttons are removed.
        FloatingActionButton fabButton = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if (fabButton != null) {
            fabButton.setImageResource(R.drawable.fab_add);
            fabButton.hide(false);
            fabButton.setEnabled(true);
        }

        FloatingActionMenu fabMenu = (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu);
        if (fabMenu != null) {
            fabMenu.removeAllMenuButtons();
            fabMenu.hideMenuButton(false);
        }

        adapter = createAdapter();
        // The grid flag must be set before the adapter is attached so the first layout pass uses
        // the right item style; refreshConnections sets it again on every rebuild.
        adapter.setGridMode(viewMode == ViewMode.GRID_MODE);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The lambda captures rootView so the click handler can look up the quick-connect CLI
        // layout inside it.
        rootView.findViewById(R.id.quick_connect_layout).setOnClickListener(v -> TerminalsFragment.this.onQuickConnectClick(rootView, v));
    }

    private void initQuickConnect(View view) {
        QuickConnectViewHelper.setup(view, (ViewGroup) view.findViewById(R.id.quick_connect_cli_layout));
    }

    /**
     * Ends any running selection first, so the action mode does not stay open over the
     * quick-connect screen.
     */
    private void onQuickConnectClick(View view, View v) {
        if (actionModeHelper.isActionModeActive())
            actionModeHelper.finishActionMode();
        if (containerCallback != null)
            containerCallback.onQuickConnect(view.findViewById(R.id.quick_connect_cli_layout));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case R.id.change_view: {
                // This local shadows the field and holds the mode after the toggle; the icon then
                // shows the mode the next tap switches to, e.g. list toggles to grid, the icon
                // becomes the list bullet and the vertical gap becomes the preview spacing.
                ViewMode viewMode = toggleViewMode();

                switch (viewMode) {
                    case LIST_MODE:
                        item.setIcon(R.drawable.ic_view_module);
                        ThemeUtils.tintMenuItemIcon(item, false);
                        itemDecoration.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.vertical_space_grid));
                        break;
                    case GRID_MODE:
                        item.setIcon(R.drawable.ic_format_list_bulleted);
                        ThemeUtils.tintMenuItemIcon(item, false);
                        itemDecoration.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.terminal_preview_vertical_space_grid));
                        break;
                    default:
                        break;
                }

                // Rebuilds the list and pushes the new grid flag into the adapter, since toggling
                // alone only changes the field.
                refreshConnections();
                return true;
            }
            case R.id.close_all_connections:
                disconnectAllSessions();
                return true;
            case R.id.serial_connect:
                connectSerial();
                return true;
            case R.id.serial_connect_promo:
                showSerialPromo();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void disconnectAllSessions() {
        SessionManager.getInstance().disconnectAllTerminalSessions();
    }

    /**
     * Returns the first active connection whose type is serial, or null when there is none.
     */
    private ActiveConnection findSerialConnection() {
        List<ActiveConnection> connections = getActiveConnections();
        for (ActiveConnection connection : connections) {
            if (connection.getType().equals(ConnectionType.serial))
                return connection;
        }
        return null;
    }

    /**
     * An already open serial session is reopened through the presenter instead of starting a
     * second one; otherwise the container opens a new one, and nothing happens if no container
     * callback is set.
     */
    private void connectSerial() {
        if (!AppSettings.getInstance().isSerialNewBadgeSeen()) {
            AppSettings.getInstance().markSerialNewBadgeSeen();
        }

        ActiveConnection serialConnection = findSerialConnection();
        if (serialConnection != null)
            presenter.openConnection(serialConnection, serialConnection.getId());
        else if (containerCallback != null)
            containerCallback.openSerialConnection();
    }

    private void showSerialPromo() {
        AppSettings.getInstance().markSerialNewBadgeSeen();
        // Invalidating rebuilds the options menu, so updateSerialIcon sees the badge as seen and
        // the "new" icon is not applied again.
        requireActivity().invalidateOptionsMenu();
        OnboardingActivity.launch(requireActivity(), 119);
    }

    /**
     * Leaves the icon untouched once the badge has been seen; theme index 0 gets one drawable and
     * every other index the dark variant.
     */
    private void updateSerialIcon(MenuItem item) {
        if (AppSettings.getInstance().isSerialNewBadgeSeen())
            return;
        if (AppSettings.getInstance().getThemeIndex() == 0)
            item.setIcon(R.drawable.rg45_new);
        else
            item.setIcon(R.drawable.rg45_new_dark);
    }

    /**
     * Flips between the two modes; any other value falls back to LIST_MODE. Only the field
     * changes, so callers must refresh the view themselves.
     */
    public ViewMode toggleViewMode() {
        switch (this.viewMode) {
            case LIST_MODE:
                this.viewMode = ViewMode.GRID_MODE;
                break;
            case GRID_MODE:
                this.viewMode = ViewMode.LIST_MODE;
                break;
            default:
                this.viewMode = ViewMode.LIST_MODE;
                break;
        }
        return this.viewMode;
    }

    /**
     * Selection positions are read before clearing, because clearSelections would empty the list;
     * e.g. positions [0, 2] with a null connection at 2 produce an id array of length one.
     */
    public void deleteSelected() {
        List<Integer> selectedItems = adapter.getSelectedItems();
        adapter.clearSelections();

        List<Long> selectedConnectionIds = new ArrayList<>();
        for (int index : selectedItems) {
            // Positions index into the same list the adapter shows, so they stay valid only while
            // the list is not rebuilt between selection and deletion.
            BaseConnection connection = connections.get(index).connection;
            if (connection != null)
                selectedConnectionIds.add(connection.getId());
        }

        long[] selected = new long[selectedConnectionIds.size()];
        for (int i = 0; i < selectedConnectionIds.size(); i++) {
            selected[i] = selectedConnectionIds.get(i);
        }

        presenter.deleteConnections(selected, true);
    }

    /**
     * Protected so a subclass can supply a different set of connections while reusing the refresh
     * and selection logic.
     */
    protected List<ActiveConnection> getActiveConnections() {
        return SessionManager.getInstance().getActiveTerminalConnection();
    }

    protected ConnectionsAdapter createAdapter() {
        return new ConnectionsAdapter(connections, this);
    }

    public void setPresenter(ConnectionActionsPresenter presenter) {
        this.presenter = presenter;
    }

    public void setContainerCallback(NavigationHost callback) {
        containerCallback = callback;
    }

    /**
     * Appends without clearing; refreshConnections clears first, and calling this alone would
     * duplicate every entry.
     */
    protected void loadConnections() {
        List<ActiveConnection> activeConnections = getActiveConnections();
        for (ActiveConnection connection : activeConnections) {
            connections.add(new ConnectionsAdapter.ConnectionItem(connection));
        }
    }

    /**
     * Clears, reloads, re-applies the grid flag and redraws; the adapter may still be null if
     * called before onCreateView, in which case only the data and empty state update.
     */
    public void refreshConnections() {
        connections.clear();
        loadConnections();

        if (adapter != null) {
            adapter.setGridMode(viewMode == ViewMode.GRID_MODE);
            adapter.notifyDataSetChanged();
        }

        // Shows the empty hint exactly when no active connection was found.
        emptyStateHelper.updateVisibility(connections.size() == 0, null);
    }

    /**
     * In action mode a click toggles selection: removing the last selected item finishes the mode,
     * which runs onDestroyActionMode, while any other change invalidates it so onPrepareActionMode
     * recomputes the title and menu.
     */
    @Override
    public void onItemClick(int position, CheckedChangeListener checkedChangeListener) {
        if (actionModeHelper.isActionModeActive()) {
            adapter.setAnimationDuration(300L);
            adapter.toggleSelection(position);
            checkedChangeListener.onCheckedChanged(adapter.isSelected(position), adapter.getAnimationDuration());
            if (adapter.getSelectedItemCount() == 0)
                actionModeHelper.getActionMode().finish();
            else
                actionModeHelper.getActionMode().invalidate();
        } else if (connections.size() > position) {
            ConnectionsAdapter.ConnectionItem connection = connections.get(position);
            if (presenter != null) {
                presenter.openConnection(connection.connection, connection.connection.getId());
            }
        }
    }

    /**
     * The first long click selects the item and starts the action mode; while the mode is active
     * it behaves like a normal click. It always returns true, consuming the gesture.
     */
    @Override
    public boolean onItemLongClick(int position, Point p, CheckedChangeListener checkedChangeListener) {
        adapter.setAnimationDuration(300L);
        if (!actionModeHelper.isActionModeActive()) {
            adapter.toggleSelection(position);
            checkedChangeListener.onCheckedChanged(adapter.isSelected(position), adapter.getAnimationDuration());
            actionModeHelper.startActionMode(((AppCompatActivity) getActivity()), this);
        } else {
            onItemClick(position, checkedChangeListener);
        }
        return true;
    }

    @Override
    public boolean onItemContextClick(int itemId, CheckedChangeListener checkedChangeListener) {
        // The item id is forwarded as a position with no touch point, so a context click follows
        // exactly the long-click path.
        return onItemLongClick(itemId, null, checkedChangeListener);
    }

    /**
     * Ends the selection mode before disconnecting. The connection id is narrowed to int because
     * SessionManager keys terminal sessions by int.
     */
    @Override
    public void disconnectItem(int position) {
        if (connections.size() > position) {
            ConnectionsAdapter.ConnectionItem connection = connections.get(position);
            if (actionModeHelper.isActionModeActive())
                actionModeHelper.finishActionMode();
            SessionManager.getInstance().disconnectTerminalSession((int) connection.connection.getId());
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        AnalyticsTracker.getInstance().sendActionModeStartedEvent(TrackerEvents.Screen.TERMINALS);

        return actionModeHelper.onCreateActionMode(mode, menu, getContextMenuRes());
    }

    /**
     * Recomputes the title and which actions apply after every selection change; the
     * individual-action group is only meaningful for exactly one selection.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List<Integer> selectedItems = adapter.getSelectedItems();
        mode.setTitle(getString(R.string.d_selected, selectedItems.size()));

        if (selectedItems.size() == 1) {
            int selectedIndex = selectedItems.get(0);
            BaseConnection selected = connections.get(selectedIndex).connection;

            if (selected != null) {
                menu.setGroupVisible(R.id.menu_group_individual, true);
                // close_connection starts hidden and is shown below only if the selected id
                // matches a live terminal session id.
                menu.findItem(R.id.close_connection).setVisible(false);
                menu.findItem(R.id.add_to_host).setVisible(selected.getHostId() == null);

                menu.findItem(R.id.duplicate).setVisible(selected.getType() != ConnectionType.serial);
                // This later call overrides the visibility just above, so add_to_host depends on
                // both the host id and the connection type.
                menu.findItem(R.id.add_to_host).setVisible(selected.getHostId() == null && selected.getType() != ConnectionType.serial);
                menu.findItem(R.id.connect).setVisible(selected.getType() != ConnectionType.serial);

                for (Integer key : SessionManager.getInstance().getTerminalSessionIds()) {
                    // The Integer key is unboxed and compared numerically with the connection id.
                    // For example, a single selected non-serial connection with no host id and a
                    // live session shows connect, duplicate, add_to_host and close_connection.
                    if (key == selected.getId()) {
                        menu.findItem(R.id.close_connection).setVisible(true);
                    }
                }
            }
        } else {
            // Zero or several selections hide every per-connection action, leaving only the
            // group-wide ones such as delete.
            menu.setGroupVisible(R.id.menu_group_individual, false);
        }

        ThemeUtils.tintMenuIcons(menu, true);

        return true;
    }

    /**
     * Every action except delete works on the first selected connection only; delete handles the
     * whole selection.
     */
    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        List<Integer> selectedItems = adapter.getSelectedItems();

        if (selectedItems.size() > 0) {
            int selectedIndex = selectedItems.get(0);
            BaseConnection selected = connections.get(selectedIndex).connection;

            if (selected != null) {
                switch (menuItem.getItemId()) {
                    case R.id.connect:
                        presenter.connect(selected);
                        break;
                    case R.id.add_to_host:
                        presenter.addToHosts(selected);
                        break;
                    case R.id.duplicate:
                        presenter.duplicate(selected);
                        break;
                    case R.id.close_connection:
                        SessionManager.getInstance().disconnectTerminalSession((int) selected.getId());
                        break;
                    case R.id.delete:
                        deleteSelected();
                        break;
                    default:
                        // Unknown ids return false without finishing the action mode, so the
                        // selection stays in place.
                        return false;
                }
            }

            // Reached even when the selected entry's connection is null, so the mode still closes
            // after any recognised tap.
            actionMode.finish();
        }
        return true;
    }

    /**
     * Clears selections left when the mode is dismissed some other way; after deleteSelected the
     * count is already zero and no redraw happens.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionModeHelper.onDestroyActionMode();
        if (adapter.getSelectedItemCount() > 0) {
            adapter.clearSelections();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.connections_fragment;
    }

    /**
     * Bus subscriptions are active only between onResume and onPause, so events that arrive while
     * paused are dropped and the next onResume refresh catches up.
     */
    @Subscribe
    public void updateCurrentConnections(ConnectionsChangedEvent event) {
        refreshConnections();
    }

    @Subscribe
    public void onNewItemEvent(NavigationEvents.QuickConnectEvent event) {
        // Uses containerCallback without a null check, so the container must be set before this
        // event can arrive.
        containerCallback.onQuickConnect(null);
        BusProvider.get().post(new SshNavigationDrawerActivity.HotkeysToastEvent(getString(R.string.hotkey_quickconnect_toast)));
    }

    @Override
    public void onPause() {
        // Unregistering first keeps a bus event from repopulating the list after it is cleared
        // below.
        BusProvider.get().unregister(this);
        connections.clear();
        adapter.notifyDataSetChanged();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes before registering so the list is current before change events start arriving.
        refreshConnections();
        BusProvider.get().register(this);
    }

    public int getContextMenuRes() {
        return R.menu.connections_contextual_menu;
    }

    /**
     * The change_view icon shows the mode that a tap switches to, matching what
     * onOptionsItemSelected sets after each toggle.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.terminals_menu, menu);

        // set up view change icon
        MenuItem item = menu.findItem(R.id.change_view);
        if (item != null && viewMode != null) {
            if (viewMode.equals(ViewMode.LIST_MODE)) {
                item.setIcon(R.drawable.ic_view_module);
            } else {
                item.setIcon(R.drawable.ic_format_list_bulleted);
            }
        }
        ThemeUtils.tintMenuIcons(menu, false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.close_all_connections);

        if (item != null) {
            // Close-all is enabled only while at least one terminal session exists.
            item.setEnabled(SessionManager.getInstance().getTerminalSessionIds().size() > 0);
            ThemeUtils.applyEnabledState(item);
        }

        MenuItem itemSerial = menu.findItem(R.id.serial_connect);
        boolean serialEnabled = AppSettings.getInstance().isSerialAvailable();
        // On devices without USB host support neither serial item is shown; with support, the
        // serial item appears when the feature is available and the promo item otherwise.
        boolean serialSupported = requireActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
        if (itemSerial != null) {
            itemSerial.setVisible(serialEnabled && serialSupported);
            updateSerialIcon(itemSerial);
        }

        MenuItem itemSerialPromo = menu.findItem(R.id.serial_connect_promo);
        if (itemSerialPromo != null) {
            itemSerialPromo.setVisible(!serialEnabled && serialSupported);
            updateSerialIcon(itemSerialPromo);
        }
    }

    @Subscribe
    public void onSessionStorageServiceConnected(SessionManager.OnSessionStorageServiceConnectedEvent event) {
        refreshConnections();
    }

    @Override
    public void onDestroyView() {
        hintHelper.detach();
        super.onDestroyView();
        // Persists the ordinal that onCreate reads back. It runs on view destruction rather than
        // on each toggle, so only the last mode is stored.
        preferences.edit().putInt("LastViewMode", viewMode.ordinal()).apply();
    }


}
