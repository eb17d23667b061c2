/*
 * Shows the connection history as a grid list grouped under day headers, and lets the user open,
 * connect, add to hosts or delete entries. onResume and each emission of the sync-enabled LiveData
 * call loadHistory, which runs HistoryLoader (loader id 0) and a background LoadHistoryTask.
 * onLoadFinished rebuilds the shared items list with header rows and refreshes the adapter. While
 * started, the fragment is registered on the event bus: HistoryUpdatedEvent re-runs the loader,
 * and Start/StopRefreshEvent toggle the swipe spinner. Background tasks are built with this
 * fragment, and the public handle* methods forward their Boolean results to the private handlers;
 * long clicks start an action mode whose selection drives connect, add-to-hosts and delete.
 */
package com.server.auditor.ssh.client.fragments.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.fragments.EmptyHintController;
import com.server.auditor.ssh.client.fragments.GridLayoutManagerComponent;
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostBucketsView;
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.interfaces.ConnectionStateListener;
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker;
import com.server.auditor.ssh.client.utils.DateUtils;
import com.server.auditor.ssh.client.utils.BusProvider;
import com.server.auditor.ssh.client.utils.SnackbarHelper;
import com.server.auditor.ssh.client.utils.ThemeUtils;
import com.server.auditor.ssh.client.utils.ThreadUtils;
import com.server.auditor.ssh.client.utils.analytics.TrackerEvents;
import com.server.auditor.ssh.client.utils.mergeissue.ErrorDialogBuilder;
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import kotlin.Unit;

public class HistoryFragment extends Fragment implements ConnectionStateListener, ActionMode.Callback, HostBucketsView, LoaderManager.LoaderCallbacks<List<UsedHost>> {

    /**
     * Flat list of rows, holding both day headers and hosts, that is handed to the adapter's
     * constructor; it is only cleared and refilled in place, never reassigned.
     */
    private List<HistoryAdapter.Item> items = new ArrayList<>();
    private HistoryAdapter adapter;
    private RecyclerView recyclerView;
    private ActionModeHelper actionModeHelper = new ActionModeHelper();
    private GridLayoutManagerComponent recyclerHelper = new GridLayoutManagerComponent();
    /**
     * Built lazily once the grid layout manager exists and set to null in onStop, so the next
     * setupEndlessScroll call builds a fresh listener.
     */
    private EndlessScrollListener endlessScrollListener;
    /**
     * Copied from HistoryUpdatedEvent.hasNext(); onLoadMore does nothing while it is false, and
     * hideLoadingMore resets paging only while it is true.
     */
    private boolean hasMoreItems = false;
    private EmptyHintController emptyViewHelper = new EmptyHintController();
    private com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout swipeRefreshLayout;
    /**
     * Receives open, connect, add-to-hosts and delete requests; it is set through setListener, and
     * onItemClick skips the call when it is null.
     */
    private ConnectionCallback listener;


    /**
     * Posted on the bus by startSync and received by startRefreshing in this same fragment to show
     * the swipe spinner.
     */
    public static class StartRefreshEvent {
    }

    /**
     * Posted after each handled history update and received by stopRefreshing to hide the spinner.
     */
    public static class StopRefreshEvent {
    }

    /**
     * Parses the host's creation time and formats it as a day, so two hosts from the same day give
     * equal strings that onLoadFinished compares when grouping.
     */
    private String getDateHeader(UsedHost usedHost) {
        return DateUtils.formatDay(DateUtils.parseDate(usedHost.getCreatedAt()).getTime()).toString();
    }

    private SwipeRefreshLayout.OnRefreshListener createRefreshListener() {
        return () -> startSync();
    }

    /**
     * Adds the scroll listener to the RecyclerView, reusing the existing listener when there is
     * one; onLoadMore passes its page value as the sync offset and returns true on both paths.
     */
    private void setupEndlessScroll() {
        if (endlessScrollListener == null) {
            endlessScrollListener = new EndlessScrollListener(recyclerHelper.getLayoutManager()) {
                @Override
                public boolean onLoadMore(int page) {
                    if (!hasMoreItems) {
                        timber.log.Timber.d("not has next");
                        return true;
                    }
                    timber.log.Timber.d("onLoadMore with offset %d", page);

                    AppDependencies.getInstance().getSyncServiceHelper().startHistorySync(null, page);
                    adapter.setLoading(true);
                    // The adapter refresh is posted, so it runs after the current scroll callback
                    // rather than inside it.
                    recyclerView.post(this::notifyAdapterChanged);
                    return true;
                }

                private void notifyAdapterChanged() {
                    adapter.refresh();
                }
            };
        }

        recyclerView.addOnScrollListener(endlessScrollListener);
    }

    /**
     * Wires decoration, animator and adapter; the activity-level floating button and menu are
     * hidden and emptied, and either may be absent from the activity layout.
     */
    private void setupRecyclerView(View rootView) {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        int horizontalSpace = getResources().getDimensionPixelSize(R.dimen.horizontal_space_grid);
        int verticalSpace = getResources().getDimensionPixelSize(R.dimen.vertical_space_grid);
        recyclerView.addItemDecoration(new SpacingItemDecoration(horizontalSpace, verticalSpace));

        FloatingActionButton floatingActionButton = (FloatingActionButton) getActivity().findViewById(R.id.floating_action_button);
        if (floatingActionButton != null) {
            floatingActionButton.setImageResource(R.drawable.fab_add);
            floatingActionButton.hide(false);
            floatingActionButton.setEnabled(true);
        }
        FloatingActionMenu floatingActionMenu = (FloatingActionMenu) getActivity().findViewById(R.id.floating_action_menu);
        if (floatingActionMenu != null) {
            floatingActionMenu.removeAllMenuButtons();
            floatingActionMenu.hideMenuButton(false);
        }
        adapter = new HistoryAdapter(items, this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    /**
     * With sync enabled and a false syncStatus, the snackbar is shown and nothing is deleted; in
     * any other case (for example sync off, whatever syncStatus is) the listener deletes the ids
     * and the stored history count is recomputed from the items not marked deleted.
     */
    private Unit deleteSelected(long[] result, Boolean syncStatus) {
        if (AppSettings.getInstance().isSyncEnabled() && !syncStatus) {
            showSnackbar();
            return null;
        }

        listener.deleteHistory(result, true);
        AppSettings.getInstance().setHistoryCount(AppDependencies.getInstance().getHistoryApiAdapter().getItemListWhichNotDeleted().size());
        return null;
    }

    /**
     * Needs the fragment's view; before onCreateView or after onDestroyView, getView() is null and
     * no snackbar appears. Its action reruns clearAllConnections, so the user can retry.
     */
    private void showSnackbar() {
        View view = getView();
        if (view != null) {
            SnackbarHelper.snackbarBuilder
                    .make(getActivity(), view, R.string.history_snackbar_message, 0)
                    .setAction(R.string.history_snackbar_action, v -> onSnackbarAction(v))
                    .show();
        }
    }

    /**
     * A true result deletes all local items and then asks the sync service to delete the remote
     * history; false only shows the retry snackbar.
     */
    private Unit clearAllHistory(Boolean result) {
        if (result) {
            AppDependencies.getInstance().getHistoryApiAdapter().deleteAllItems();
            AppDependencies.getInstance().getSyncServiceHelper().deleteAllHistory();
        } else {
            showSnackbar();
        }
        return null;
    }

    /**
     * Both dialog buttons share this handler, but only the positive button deletes anything. With
     * sync off, deletion is local and synchronous; with sync on, it goes to DeleteAllHistoryTask.
     * Either way, HistoryUpdatedEvent is posted so the list reloads, and the dialog is closed for
     * both buttons.
     */
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (!AppSettings.getInstance().isSyncEnabled()) {
                    AppDependencies.getInstance().getHistoryApiAdapter().deleteAllItems();
                } else {
                    ThreadUtils.runInBackground(new DeleteAllHistoryTask(this));
                }

                BusProvider.getDefault().post(new HistoryUpdatedEvent());
                break;
        }
        dialog.cancel();
        dialog.dismiss();
    }

    /**
     * Same gate as deleteSelected: with sync enabled, a false result shows the snackbar instead of
     * the confirmation dialog.
     */
    private Unit showDeleteConfirmation(Boolean result) {
        if (AppSettings.getInstance().isSyncEnabled() && !result) {
            showSnackbar();
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        ErrorDialogBuilder errorDialogBuilder = new ErrorDialogBuilder(builder);

        DialogInterface.OnClickListener dialogClickListener = (DialogInterface dialog, int which) -> onDeleteConfirmed(dialog, which);
        errorDialogBuilder.getDialogBuilder()
                .setPositiveButton(R.string.ok, dialogClickListener)
                .setNegativeButton(R.string.cancel, dialogClickListener)
                .create()
                .show();
        return null;
    }


    private void onSnackbarAction(View v) {
        clearAllConnections();
    }

    private void onGridLayoutReady(GridLayoutManager gridLayoutManager) {
        setupEndlessScroll();
    }

    private void onSyncEnabled(Boolean event) {
        loadHistory();
    }

    /**
     * Runs only while the fragment is visible. hasMoreItems is set before the reload, so
     * hideLoadingMore in onLoadFinished sees the new value. initLoader returns the existing loader
     * for id 0, and forceLoad makes it load again.
     */
    private void handleHistoryUpdate(HistoryUpdatedEvent event) {
        if (isVisible()) {
            hasMoreItems = event.hasNext();
            getLoaderManager().initLoader(0, null, this).forceLoad();
            BusProvider.getDefault().post(new StopRefreshEvent());
        }
    }

    /**
     * Swipe-to-refresh is enabled and a sync is started only when sync is on and the result is
     * true; otherwise the gesture is turned off.
     */
    private Unit updateRefreshEnabled(Boolean result) {
        if (AppSettings.getInstance().isSyncEnabled() && result) {
            swipeRefreshLayout.setEnabled(true);
            startSync();
        } else {
            swipeRefreshLayout.setEnabled(false);
        }
        return null;
    }

    /**
     * Runs ClearHistoryTask off the main thread; it is reached from the options menu and from the
     * snackbar action.
     */
    private void clearAllConnections() {
        ThreadUtils.runInBackground(new ClearHistoryTask(this));
    }

    @Override
    public int getTitleResId() {
        return R.string.history_title;
    }

    private int getEmptyLayoutRes() {
        return R.layout.history_empty_layout;
    }

    /**
     * Shows the spinner through the bus, then requests a history sync with no page offset, unlike
     * onLoadMore, which passes its page.
     */
    private void startSync() {
        BusProvider.getDefault().post(new StartRefreshEvent());
        AppDependencies.getInstance().getSyncServiceHelper().startHistorySync(null, null);
    }

    /**
     * Resetting the endless listener lets it fire onLoadMore again for the next page; nothing is
     * reset once the server reports no further items.
     */
    private void hideLoadingMore() {
        if (hasMoreItems && endlessScrollListener != null) {
            endlessScrollListener.reset();
        }
    }

    /**
     * The loader shows the local data at once, while LoadHistoryTask runs in the background.
     */
    private void loadHistory() {
        getLoaderManager().initLoader(0, null, this).forceLoad();
        ThreadUtils.runInBackground(new LoadHistoryTask(this));
    }

    /**
     * Maps adapter positions to connection ids and skips positions at or beyond items.size(). For
     * example, with 5 rows and selected positions [1, 3, 7], only the ids of rows 1 and 3 are
     * sent. The ids are unboxed into a long[] for DeleteSelectedHistoryTask.
     */
    public void deleteSelectedConnections() {
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        List<Long> selectedIds = new ArrayList<>();

        if (selectedPositions != null) {
            int itemsCount = items.size();
            for (int position : selectedPositions) {
                if (position < itemsCount) {
                    selectedIds.add(items.get(position).connection.getId());
                }
            }
        }

        long[] ids = new long[selectedIds.size()];
        for (int i = 0; i < selectedIds.size(); i++) {
            ids[i] = selectedIds.get(i);
        }
        ThreadUtils.runInBackground(new DeleteSelectedHistoryTask(this, ids));
    }

    @Override
    public androidx.loader.content.Loader<List<UsedHost>> onCreateLoader(int i, Bundle bundle) {
        return new HistoryLoader(getActivity());
    }

    /**
     * Rebuilds items by inserting a header whenever the day differs from the previous host's. For
     * example, hosts from Mon, Mon, Tue give [Mon, h1, h2, Tue, h3]. Headers are only compared
     * with the one before, so unsorted data would repeat a day. The stored count is data.size(),
     * which counts hosts only, without headers.
     */
    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<UsedHost>> loader, List<UsedHost> data) {
        adapter.setLoading(false);
        hideLoadingMore();

        items.clear();
        String prevDateValue = null;
        for (UsedHost usedHost : data) {
            if (prevDateValue == null) {
                prevDateValue = getDateHeader(usedHost);
                items.add(new HistoryAdapter.Item(prevDateValue));
            } else {
                String currentValue = getDateHeader(usedHost);

                if (!prevDateValue.equals(currentValue)) {
                    prevDateValue = currentValue;
                    items.add(new HistoryAdapter.Item(currentValue));
                }
            }
            items.add(new HistoryAdapter.Item(usedHost));
        }
        adapter.refresh();
        updateEmptyView();
        if (getActivity() != null) {
            // Invalidating makes onPrepareOptionsMenu run again, so the clear-all item follows the
            // new row count.
            getActivity().invalidateOptionsMenu();
        }
        AppSettings.getInstance().setHistoryCount(data.size());
    }

    public void setListener(ConnectionCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<List<UsedHost>> loader) {
        items.clear();
    }

    public void updateEmptyView() {
        // The empty hint is shown only when there are no rows and no refresh is running, so it
        // does not flash during a sync.
        emptyViewHelper.updateVisibility((items == null || items.size() == 0) && !swipeRefreshLayout.isRefreshing(), null);
    }

    /**
     * In action mode a click toggles selection: when the count drops to zero the mode ends, and
     * otherwise invalidate re-runs onPrepareActionMode to update the title and menu.
     */
    @Override
    public void onItemClick(int position, CheckedChangeListener listener) {
        if (actionModeHelper.isActionModeActive()) {
            adapter.setAnimationDuration(300L);
            adapter.selectPosition(position);
            listener.onCheckedChanged(adapter.isSelected(position), adapter.getAnimationDuration());
            if (adapter.getSelectionCount() == 0) {
                actionModeHelper.getActionMode().finish();
            } else {
                actionModeHelper.getActionMode().invalidate();
            }
        } else {
            HistoryAdapter.Item item = items.get(position);
            // View type 0 marks a date header row
            if (this.listener != null && item.getViewType() != 0) {
                this.listener.openConnection(item.connection, item.connection.getId());
            }
        }
    }

    /**
     * An empty selection scrolls to the top and leaves the mode open. Connect and add-to-hosts use
     * the first selected row; their menu group is visible only when exactly one row is selected.
     * Every handled action finishes the mode.
     */
    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        List<Integer> selectedIds = adapter.getSelectedPositions();
        if (selectedIds.size() == 0) {
            recyclerView.scrollToPosition(0);
            return false;
        }

        UsedHost usedHost = items.get(selectedIds.get(0)).connection;
        switch (item.getItemId()) {
            case R.id.connect:
                listener.connect(usedHost);
                break;
            case R.id.add_to_host:
                AnalyticsTracker.getInstance().trackAddToHosts(TrackerEvents.AddToHostsSource.HISTORY);
                listener.addToHosts(usedHost);
                break;
            case R.id.delete:
                deleteSelectedConnections();
                break;
            default:
                return false;
        }
        mode.finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        AnalyticsTracker.getInstance().trackActionModeOpened(TrackerEvents.ActionModeSource.HISTORY);
        return actionModeHelper.onCreateActionMode(mode, menu, getContextMenuRes());
    }

    public int getContextMenuRes() {
        return R.menu.history_contextual_menu;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops any items already in the menu, so the history menu is not stacked
        // on top of them.
        menu.clear();
        inflater.inflate(R.menu.history_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Inflates the outer grid layout and puts the swipeable recycler layout into its content
     * frame. setupRecyclerView must run before recyclerHelper.attach, which is given the
     * recyclerView it assigns. Endless scroll is wired only once the layout manager is ready. The
     * sync-enabled observer is tied to the view lifecycle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.grid_view_layout, container, false);

        FrameLayout frameLayout = v.findViewById(R.id.content_frame);
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.history_swipable_recycler_fragment, frameLayout);
        ViewGroup emptyViewContainer = (ViewGroup) rootView.findViewById(R.id.empty_view_container);
        if (getEmptyLayoutRes() != 0 && emptyViewContainer != null) {
            View emptyView = inflater.inflate(getEmptyLayoutRes(), emptyViewContainer);
            emptyViewHelper.bind(emptyView);
            emptyViewHelper.setHintResId(R.string.empty_hint_history);
        }

        setupRecyclerView(v);

        swipeRefreshLayout = (MultiSwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        SwipeRefreshHelper.setup(swipeRefreshLayout);
        swipeRefreshLayout.setSwipeableChildren(R.id.recycler_view);
        swipeRefreshLayout.setOnRefreshListener(createRefreshListener());

        recyclerHelper.setOnLayoutManagerReady((layoutManager) -> onGridLayoutReady(layoutManager));
        recyclerHelper.attach(getActivity(), recyclerView);
        AppSettings.getInstance().getSyncEnabledData().observe(getViewLifecycleOwner(), (syncStatus) -> onSyncEnabled(syncStatus));
        return v;
    }

    /**
     * Clears any remaining selection when the mode closes, including when it closes through the
     * back gesture, and redraws the rows.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionModeHelper.onDestroyActionMode();
        if (adapter.getSelectionCount() > 0) {
            adapter.clearSelection();
            adapter.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        recyclerHelper.detach();
        super.onDestroyView();
    }

    /**
     * Bus events may arrive off the main thread, so handling is posted to the RecyclerView;
     * nothing happens when no view has been created.
     */
    @Subscribe
    public void onHistoryUpdated(final HistoryUpdatedEvent event) {
        if (recyclerView != null) {
            recyclerView.post(() -> handleHistoryUpdate(event));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.clear_all_connections:
                clearAllConnections();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called on every invalidate: it sets the title to the selection count and shows the
     * individual-item group only for a single selection.
     */
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        List<Integer> selectedIds = adapter.getSelectedPositions();
        mode.setTitle(getString(R.string.d_selected, selectedIds.size()));
        menu.setGroupVisible(R.id.menu_group_individual, selectedIds.size() == 1);
        if (selectedIds.size() == 1) {
            menu.setGroupVisible(R.id.menu_group_individual, true);
        } else {
            menu.setGroupVisible(R.id.menu_group_individual, false);
        }

        ThemeUtils.tintMenu(menu, true);
        return true;
    }

    /**
     * Clear-all is visible only when items is non-empty, which happens exactly when the loaded
     * data has at least one host.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (menu.findItem(R.id.clear_all_connections) != null) {
            menu.findItem(R.id.clear_all_connections).setVisible(items.size() > 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadHistory();
    }

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getDefault().register(this);
    }

    /**
     * Removes all scroll listeners and unregisters from the bus, matching the registration in
     * onStart.
     */
    @Override
    public void onStop() {
        recyclerView.clearOnScrollListeners();
        endlessScrollListener = null;
        BusProvider.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * A first long click selects the row and starts action mode with this fragment as the
     * callback; while the mode is active, it acts like a normal click and toggles the row.
     */
    @Override
    public boolean onItemLongClick(int position, Point coordinates, CheckedChangeListener listener) {
        adapter.setAnimationDuration(300L);
        if (!actionModeHelper.isActionModeActive()) {
            adapter.selectPosition(position);
            listener.onCheckedChanged(adapter.isSelected(position), adapter.getAnimationDuration());
            actionModeHelper.startActionMode((AppCompatActivity) HistoryFragment.this.getActivity(), HistoryFragment.this);
        } else {
            onItemClick(position, listener);
        }
        return true;
    }

    @Subscribe
    public void startRefreshing(StartRefreshEvent event) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Subscribe
    public void stopRefreshing(StopRefreshEvent event) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);

        }
    }

    @Override
    public boolean onItemSelectClick(int position, CheckedChangeListener listener) {
        // Same as a long click, but with no touch coordinates.
        return onItemLongClick(position, null, listener);
    }

    /**
     * Forwards a result to clearAllHistory and returns null as the kotlin Unit value; the three
     * handle methods below follow the same pattern.
     */
    public Unit handleClearAllHistory(Boolean result) {
        clearAllHistory(result);
        return null;
    }

    public Unit handleDeleteConfirmation(Boolean result) {
        showDeleteConfirmation(result);
        return null;
    }

    public Unit handleDeleteSelected(long[] ids, Boolean syncStatus) {
        deleteSelected(ids, syncStatus);
        return null;
    }

    public Unit handleRefreshEnabled(Boolean result) {
        updateRefreshEnabled(result);
        return null;
    }
}
