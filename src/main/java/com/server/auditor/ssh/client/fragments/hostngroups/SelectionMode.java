/*
 * Shows one level of the group tree at a time and rebuilds the whole row list in bindRows whenever
 * the open group, the search text or the stored data change. currentGroupId and query are the
 * shared state: showGroup, back handling, the search field and returning activities set them and
 * then call bindRows. bindRows reads groups and hosts from the database adapters, filters them,
 * and hands the rows and search words to the adapter. Taps, long presses, drags and swipes read
 * the row back by position and pass it to the helper, listener or sharing request given through
 * the setters; each gesture first checks that its handler is not null, so an unset handler means
 * the gesture does nothing.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.text.Editable;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.database.models.GroupDBModel;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.deeplink.DeepLinkConnection;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;
import com.server.auditor.ssh.client.fragments.editors.group.GroupEditorFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.recycler.SwipeActionListener;
import com.server.auditor.ssh.client.recycler.SwipeActionsCallback;
import com.server.auditor.ssh.client.utils.TextWatcherAdapter;
import com.server.auditor.ssh.client.utils.sync.GroupSharingRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Hosts section: the groups and hosts of the open group (the top level at first), as rows of a
 * HostListAdapter. A group opens inside the list (a long press edits it); a host tap connects; a host held down can be dropped on a group to move it there; a row swiped left
 * offers Edit and Delete; the search words narrow the rows and show highlighted. The floating menu
 * makes a new host or group in the open group. Back goes up one level and, at the top, lets the
 * activity handle it.
 */
public class SelectionMode extends TitledFragment implements HostBucketsView {

    private HostItemActionHelper hostItemActionHelper;
    private GroupActionListener groupActionListener;
    private GroupSharingRequest groupSharingRequest;
    /**
     * Local id of the open group; null means the top level, and both bindRows and back handling
     * rely on that.
     */
    private Long currentGroupId;
    private HostListAdapter adapter;
    /**
     * Trimmed search text; empty means no filtering at all.
     */
    private String query = "";

    public void setHostItemActionHelper(HostItemActionHelper hostItemActionHelper) {
        this.hostItemActionHelper = hostItemActionHelper;
    }

    public void setGroupActionListener(GroupActionListener groupActionListener) {
        this.groupActionListener = groupActionListener;
    }

    public void setGroupSharingRequest(GroupSharingRequest groupSharingRequest) {
        this.groupSharingRequest = groupSharingRequest;
    }

    /**
     * Sets the level and redraws at once; if called before the view exists, only the id is kept
     * and the bindRows in onCreateView uses it.
     */
    public void showGroup(Long groupId) {
        currentGroupId = groupId;
        bindRows();
    }

    /**
     * True when the list is at the top level, so the activity should handle back itself.
     */
    public boolean handleBackPressed() {
        if (currentGroupId == null) {
            return true;
        }
        // When the open group is no longer stored, the lookup gives null and the list falls back
        // to the top level.
        GroupDBModel group = AppDependencies.getInstance().getGroupDbAdapter().getItemByLocalId(currentGroupId);
        showGroup(group != null ? group.getParentGroupId() : null);
        return false;
    }

    /**
     * Starts a session to the link's host, user and port (the protocol's default when the link
     * has none).
     */
    public void openDeepLink(DeepLinkConnection link) {
        // Any scheme other than telnet, a missing one included, is treated as SSH, since
        // "telnet".equals(null) is false.
        ConnectionType type = "telnet".equals(link.getScheme()) ? ConnectionType.telnet : ConnectionType.ssh;
        Identity identity = new Identity(0L, "", link.getUsername(), link.getPassword(), null, false, false);
        // A port of 0 or below is passed as null.
        Integer port = link.getPort() > 0 ? link.getPort() : null;
        // The host object is built here from the link rather than loaded from the database; the
        // link's host fills two fields, and the id and group stay null.
        Host host = new Host(null, link.getHost(), link.getHost(), null, type, new SshProperties(port, identity));
        TerminalConnectionManager.startTerminalSession(requireActivity(), host);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the share items never appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // With attachToRoot true, inflate returns the screen_items container itself, so list and
        // the lookups below search inside that container.
        View list = inflater.inflate(R.layout.hosts_list_layout, view.findViewById(R.id.screen_items), true);
        // The adapter gets this fragment for row events and onDrag for drag events.
        adapter = new HostListAdapter(HostListAdapter.SelectionMode.HOSTS, this, this::onDrag);
        RecyclerView recyclerView = list.findViewById(R.id.hosts_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(adapter);
        // Swipe actions report the adapter position of the row; editRow and deleteRow read the row
        // back from that position.
        SwipeActionsCallback swipeActions = new SwipeActionsCallback(new SwipeActionListener() {
            @Override
            public void onDelete(int position) {
                deleteRow(position);
            }

            @Override
            public void onEdit(int position) {
                editRow(position);
            }
        });
        new ItemTouchHelper(swipeActions).attachToRecyclerView(recyclerView);
        // onDrawOver runs after the rows are drawn, so the swipe overlay is painted on top of
        // them.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                swipeActions.drawOverlay(canvas);
            }
        });
        ((EditText) list.findViewById(R.id.hosts_search)).addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable text) {
                // The trim matters because splitting on a leading space would give an empty word,
                // and every text contains the empty string, so everything would match.
                query = text.toString().trim();
                bindRows();
            }
        });
        // First fill, using any group id that showGroup set before the view existed.
        bindRows();
        FloatingActionMenu floatingMenu = requireActivity().findViewById(R.id.floating_action_menu);
        // The activity's layout may lack the floating menu, and then no add buttons are made.
        if (floatingMenu != null) {
            // The lambdas read currentGroupId when tapped, so the new host or group goes into
            // whichever level is open at that moment.
            addMenuButton(floatingMenu, R.layout.hosts_new_host_menu_button, () -> hostItemActionHelper.onHostEdit(
                    new Host(null, "", "", currentGroupId, ConnectionType.ssh, new SshProperties())));
            addMenuButton(floatingMenu, R.layout.hosts_new_group_menu_button, () -> getParentFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, GroupEditorFragment.newGroup(currentGroupId)).addToBackStack(null).commit());
        }
        return view;
    }

    /**
     * A button of the floating menu that opens an editor.
     */
    private void addMenuButton(FloatingActionMenu floatingMenu, int layout, Runnable openEditor) {
        // attachToRoot is false because addMenuButton below attaches the button to the menu.
        FloatingActionButton button = (FloatingActionButton) getLayoutInflater().inflate(layout, floatingMenu, false);
        button.setOnClickListener(v -> {
            // The menu closes without animation before the editor opens.
            floatingMenu.close(false);
            openEditor.run();
        });
        floatingMenu.addMenuButton(button);
        floatingMenu.showMenuButton(false);
    }

    @Override
    public void onDestroyView() {
        // Once the adapter is null, bindRows returns early, so a search change or activity result
        // that arrives after the view is gone does nothing.
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.hosts_menu, menu);
        // Both share items depend on the same three checks; onOptionsItemSelected calls
        // groupSharingRequest directly because these items are visible only when it is set.
        boolean canShare = AppSettings.getInstance().isLoggedIn() && AppSettings.getInstance().isTeamCapabilitiesAvailable()
                && groupSharingRequest != null;
        menu.findItem(R.id.share_groups).setVisible(canShare);
        menu.findItem(R.id.share_snippets).setVisible(canShare);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.share_groups) {
            groupSharingRequest.shareGroups();
            return true;
        }
        if (item.getItemId() == R.id.share_snippets) {
            groupSharingRequest.shareSnippets();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning activity triggers a redraw, whatever its request or result code.
        bindRows();
    }

    /**
     * The list is filled by bindRows, not by lines below the title.
     */
    @Override
    protected void onBindItems() {
    }

    /**
     * Builds the rows in this order: an up row when inside a group, a groups header if any group
     * matches, the group rows, a hosts header if any host matches, then the host rows. Only direct
     * children of the open group are taken, so items in deeper groups stay hidden even when they
     * match the search. Nothing happens while there is no adapter.
     */
    private void bindRows() {
        if (adapter == null) {
            return;
        }
        // Example: the query "Web prod" gives the words web and prod; both sides are lower-cased
        // with the English locale, so matching ignores case.
        String[] words = query.isEmpty() ? new String[0] : query.toLowerCase(Locale.ENGLISH).split("\\s+");
        List<GroupDBModel> groups = new ArrayList<>();
        for (GroupDBModel group : AppDependencies.getInstance().getGroupDbAdapter().getItemListWhichNotDeleted()) {
            if (sameGroup(group.getParentGroupId(), currentGroupId) && matches(words, group.getTitle())) {
                // Each shown group gets its nested-host count set before it is listed.
                group.setCountAllNestedHosts(GroupSharingRequest.countNestedHosts(group.getIdInDatabase()));
                groups.add(group);
            }
        }
        List<GroupListItem> rows = new ArrayList<>();
        if (currentGroupId != null) {
            rows.add(new PlainItem("↑ " + getString(R.string.up_to_parent)));
        }
        if (!groups.isEmpty()) {
            rows.add(new HeaderItem(getString(R.string.groups_header)));
        }
        for (GroupDBModel group : groups) {
            rows.add(new GroupItem(group));
        }
        List<HostItem> hosts = new ArrayList<>();
        for (HostDBModel model : AppDependencies.getInstance().getHostsDbAdapter().getItemListWhichNotDeleted()) {
            // The application model is loaded by id for each host to get the header text, which is
            // used both for matching and in the row.
            Host host = AppDependencies.getInstance().getHostsDbAdapter().getApplicationModel(model.getIdInDatabase());
            // A host is matched on its header text and address joined by a space, for example "db1
            // example.com".
            if (sameGroup(model.getGroupId(), currentGroupId) && matches(words, host.getHeaderText() + " " + host.getHost())) {
                hosts.add(new HostItem(host));
            }
        }
        if (!hosts.isEmpty()) {
            rows.add(new HeaderItem(getString(R.string.hosts)));
        }
        rows.addAll(hosts);
        // The words go along so the adapter can highlight them.
        adapter.setItems(rows, words);
        if (groupActionListener != null) {
            // The listener gets only the matched groups, plus whether the list is below the top
            // level.
            groupActionListener.onGroupsChanged(groups, currentGroupId, currentGroupId != null);
        }
    }

    /**
     * A text matches when it contains any one of the words, not all of them: with the words web
     * and prod, the text "prod-db" is kept. An empty word list keeps everything. String.valueOf
     * turns a null text into the text "null" instead of throwing.
     */
    private static boolean matches(String[] words, String text) {
        if (words.length == 0) {
            return true;
        }
        String lower = String.valueOf(text).toLowerCase(Locale.ENGLISH);
        for (String word : words) {
            if (lower.contains(word)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null-safe equality of group ids; two nulls both mean the top level.
     */
    private static boolean sameGroup(Long a, Long b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public void onItemClick(int position, CheckedChangeListener checkedChangeListener) {
        // The up row calls handleBackPressed and ignores its result, since that row only shows
        // inside a group. A host tap connects only when a helper is set, and it casts the activity
        // to SshNavigationDrawerActivity.
        GroupListItem item = adapter.getItem(position);
        if (item instanceof PlainItem) {
            handleBackPressed();
        } else if (item instanceof GroupItem) {
            long groupId = ((GroupItem) item).getGroup().getIdInDatabase();
            // With a helper set, the helper decides how a group opens; without one, the group
            // opens in this list.
            if (hostItemActionHelper != null) {
                hostItemActionHelper.onGroupClick(groupId);
            } else {
                showGroup(groupId);
            }
        } else if (item instanceof HostItem && hostItemActionHelper != null) {
            ((SshNavigationDrawerActivity) requireActivity()).openTerminalConnection(((HostItem) item).getHost());
        }
    }

    /**
     * A group held down opens its editor; a host held down starts being dragged.
     */
    @Override
    public boolean onItemLongClick(int position, Point point, CheckedChangeListener checkedChangeListener) {
        // A group long press is consumed even without a listener, so it never reaches the drag
        // code below.
        GroupListItem item = adapter.getItem(position);
        if (item instanceof GroupItem) {
            if (groupActionListener != null) {
                groupActionListener.onEditGroup(((GroupItem) item).getGroup());
            }
            return true;
        }
        // The holder is null when the row is not laid out; then no drag starts and false is
        // returned.
        RecyclerView.ViewHolder holder = ((RecyclerView) requireView().findViewById(R.id.hosts_list)).findViewHolderForAdapterPosition(position);
        if (item instanceof HostItem && holder != null) {
            Long hostId = ((HostItem) item).getHost().getId();
            // The host id goes into the clip text and also in as local state; onDrag reads the
            // local state as a Long.
            holder.itemView.startDragAndDrop(ClipData.newPlainText("host", String.valueOf(hostId)),
                    new View.DragShadowBuilder(holder.itemView), hostId, 0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onItemSelectClick(int position, CheckedChangeListener checkedChangeListener) {
        // toggleSelection gives the row's new checked state, which is passed on together with the
        // fixed value 200.
        checkedChangeListener.onCheckedChanged(adapter.toggleSelection(position), 200L);
        return true;
    }

    /**
     * A host dropped on a group row moves into that group.
     */
    private boolean onDrag(View view, DragEvent event) {
        // Returning true for ACTION_DRAG_STARTED keeps the view receiving this drag's later
        // events, the drop included; every other event that is not a drop returns false.
        if (event.getAction() != DragEvent.ACTION_DROP) {
            return event.getAction() == DragEvent.ACTION_DRAG_STARTED;
        }
        // The position is negative when the view is not a child of the list.
        int position = ((RecyclerView) requireView().findViewById(R.id.hosts_list)).getChildAdapterPosition(view);
        if (position < 0 || !(adapter.getItem(position) instanceof GroupItem) || !(event.getLocalState() instanceof Long)
                || groupSharingRequest == null) {
            // A drop is refused when it is not on a group row, carries no Long host id, or there
            // is no sharing request.
            return false;
        }
        // The single dragged host is wrapped in a one-element array.
        groupSharingRequest.moveHostsToGroup(this, ((GroupItem) adapter.getItem(position)).getGroup(), new Long[]{(Long) event.getLocalState()});
        return true;
    }

    private void editRow(int position) {
        // A swipe Edit on a group goes to onEditGroup, and on a host passes its id to the helper's
        // onHostClick; other rows, or a missing handler, do nothing.
        GroupListItem item = adapter.getItem(position);
        if (item instanceof GroupItem && groupActionListener != null) {
            groupActionListener.onEditGroup(((GroupItem) item).getGroup());
        } else if (item instanceof HostItem && hostItemActionHelper != null) {
            hostItemActionHelper.onHostClick(((HostItem) item).getHost().getId());
        }
    }

    /**
     * A deleted group leaves its hosts and subgroups to its parent.
     */
    private void deleteRow(int position) {
        // Example: deleting group B inside group A moves B's hosts and subgroups to A; deleting a
        // top-level group moves them to the top level, because its parent id is null.
        GroupListItem item = adapter.getItem(position);
        AppDependencies dependencies = AppDependencies.getInstance();
        if (item instanceof GroupItem) {
            GroupDBModel group = ((GroupItem) item).getGroup();
            // Only direct hosts and subgroups are given the new parent, and each one is saved
            // through the API adapter.
            for (HostDBModel host : dependencies.getHostsDbAdapter().getItemsListByGroupId(group.getIdInDatabase())) {
                host.setGroupId(group.getParentGroupId());
                dependencies.getHostsApiAdapter().putItem(host);
            }
            for (GroupDBModel subgroup : dependencies.getGroupDbAdapter().getItemsListByGroupId(group.getIdInDatabase())) {
                subgroup.setParentGroupId(group.getParentGroupId());
                dependencies.getGroupApiAdapter().putItem(subgroup);
            }
            // The group is deleted only after its children have been moved off it.
            dependencies.getGroupApiAdapter().deleteItem(group);
        } else if (item instanceof HostItem) {
            dependencies.getHostsApiAdapter().deleteItem(dependencies.getHostsDbAdapter().getItemByLocalId(((HostItem) item).getHost().getId()));
        } else {
            // Header and up rows cannot be deleted, and returning here also skips the sync.
            return;
        }
        // A full sync starts after the change, then the rows are rebuilt from the database.
        dependencies.getSyncServiceHelper().startFullSync();
        bindRows();
    }

    @Override
    public int getTitleResId() {
        return R.string.hosts;
    }
}
