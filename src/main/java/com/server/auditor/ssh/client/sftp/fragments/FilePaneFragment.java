/*
 * Shows one folder of a FileStore as rows of text and lets the user enter folders, select entries,
 * delete them or copy files to another pane. Every store call goes through run, which does the
 * work and then lists the current folder on a background thread. It then posts the listing, any
 * error and the pruned selection to the main thread, where bindRows rebuilds the rows. The folder,
 * the stack of folders it was entered from and the selected paths outlive the view, so a recreated
 * view redraws without listing again.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.sessions.RemoteSession;
import com.server.auditor.ssh.client.sftp.FileStore;
import com.server.auditor.ssh.client.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * One pane of the SFTP section: the current folder of its store, a row per entry. A folder's tap
 * enters it, a file's tap selects it (a long press selects a folder); Back goes up to the folder
 * the pane first opened. The pane of a remote session is titled by it, the local one has none.
 */
public class FilePaneFragment extends Fragment implements SessionHolder {

    private RemoteSession session;
    private FileStore store;
    private String label;
    /**
     * Volatile because reload's task sets it on a background thread while taps and goUp set it on
     * the main thread; it stays null until the first listing finds the store's home.
     */
    private volatile String folder;
    /**
     * Folders left by entering a subfolder, with the most recent on top; goUp pops one, and an
     * empty stack means the pane is at its first folder.
     */
    private final Deque<String> parents = new ArrayDeque<>();
    private List<FileStore.Entry> entries = new ArrayList<>();
    /** The selected entries' paths. */
    private final Set<String> selected = new LinkedHashSet<>();
    private String error;
    private TextView title;
    private LinearLayout rows;

    public static FilePaneFragment newInstance(RemoteSession session, FileStore store, String label) {
        FilePaneFragment pane = new FilePaneFragment();
        pane.session = session;
        pane.store = store;
        pane.label = label;
        return pane;
    }

    @Override
    public RemoteSession getSession() {
        return session;
    }

    public String getLabel() {
        return label;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.titled_screen_layout, container, false);
        title = view.findViewById(R.id.screen_title);
        rows = view.findViewById(R.id.screen_items);
        // A fresh pane lists its home, while a view recreated after onDestroyView reuses the
        // entries it already holds.
        if (folder == null) {
            reload();
        } else {
            bindRows();
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that bindRows, when reached from a background listing that ends after the
        // view is gone, returns early instead of touching old views.
        title = null;
        rows = null;
        super.onDestroyView();
    }

    /** Lists the current folder again (the store's home the first time), off the main thread. */
    public void reload() {
        run(() -> {
            if (folder == null) {
                folder = store.home();
            }
        });
    }

    /**
     * Runs the store's work in the background, then lists the folder and shows it, still selecting
     * the selected entries it holds; a failure shows its message above the rows.
     */
    private void run(StoreTask task) {
        ThreadUtils.runInBackground(() -> {
            List<FileStore.Entry> listed = null;
            String failure = null;
            try {
                task.run();
                // The listing follows the task so it shows the task's result, such as the folder
                // without the entries just deleted; when the task throws, no listing is done.
                listed = store.list(folder);
            } catch (IOException e) {
                failure = e.getMessage() != null ? e.getMessage() : e.toString();
            }
            List<FileStore.Entry> result = listed;
            String message = failure;
            ThreadUtils.runOnUiThread(() -> {
                // After a failure the previous entries stay, and only the error row is added above
                // them.
                if (result != null) {
                    entries = result;
                }
                error = message;
                Set<String> listedPaths = new LinkedHashSet<>();
                for (FileStore.Entry entry : entries) {
                    listedPaths.add(entry.path);
                }
                // Drops selected paths that are no longer listed: with a and b selected and a
                // listing of a and c, only a stays selected.
                selected.retainAll(listedPaths);
                bindRows();
            });
        });
    }

    private interface StoreTask {
        void run() throws IOException;
    }

    private void bindRows() {
        if (rows == null) {
            return;
        }
        // An empty folder path shows as a slash, and before the first listing the title is blank.
        title.setText(folder == null ? "" : folder.isEmpty() ? "/" : folder);
        rows.removeAllViews();
        if (error != null) {
            addRow(error, null);
        }
        for (FileStore.Entry entry : entries) {
            // Entering a folder pushes the current one before switching, so goUp can return to it.
            TextView row = addRow(entry.folder ? entry.name + "/" : entry.name, view -> {
                if (entry.folder) {
                    parents.push(folder);
                    folder = entry.path;
                    reload();
                } else {
                    toggle(entry);
                }
            });
            row.setOnLongClickListener(view -> {
                toggle(entry);
                return true;
            });
            // Only selected rows get a background colour; unselected rows are new views and keep
            // the default.
            if (selected.contains(entry.path)) {
                row.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.palette_light_grey_7));
            }
        }
    }

    private TextView addRow(String text, @Nullable View.OnClickListener onClick) {
        TextView row = new TextView(requireContext());
        row.setText(text);
        int padding = getResources().getDimensionPixelSize(R.dimen.list_item_padding);
        row.setPadding(0, padding / 2, 0, padding / 2);
        row.setOnClickListener(onClick);
        rows.addView(row);
        return row;
    }

    private void toggle(FileStore.Entry entry) {
        // Set.remove reports whether the path was there, so one call both unselects and decides
        // whether to select.
        if (!selected.remove(entry.path)) {
            selected.add(entry.path);
        }
        bindRows();
    }

    private List<FileStore.Entry> selectedEntries() {
        List<FileStore.Entry> chosen = new ArrayList<>();
        for (FileStore.Entry entry : entries) {
            if (selected.contains(entry.path)) {
                chosen.add(entry);
            }
        }
        return chosen;
    }

    /** Goes up a folder; false at the pane's first folder. */
    public boolean goUp() {
        if (parents.isEmpty()) {
            return false;
        }
        folder = parents.pop();
        reload();
        return true;
    }

    public void deleteSelected() {
        // The selection is read on the main thread before the background task starts, so later
        // taps don't change what is deleted.
        List<FileStore.Entry> chosen = selectedEntries();
        run(() -> {
            for (FileStore.Entry entry : chosen) {
                store.delete(entry);
            }
        });
    }

    /** Copies the selected files into the other pane's current folder; then both list again. */
    public void copySelectedTo(FilePaneFragment target) {
        List<FileStore.Entry> chosen = selectedEntries();
        // Read here, before the background work, so the copy goes to the folder shown now; a
        // target that has not listed yet gets nothing.
        String targetFolder = target.folder;
        File cacheDir = requireContext().getCacheDir();
        if (targetFolder == null) {
            return;
        }
        run(() -> {
            for (FileStore.Entry entry : chosen) {
                if (entry.folder) {
                    continue;
                }
                // Each file goes through its own temporary file in the cache folder. It is
                // downloaded from this store, uploaded to the target store under the same name,
                // and then deleted in finally even when a transfer throws.
                File copy = File.createTempFile("transfer", null, cacheDir);
                try {
                    store.download(entry.path, copy);
                    target.store.upload(copy, targetFolder, entry.name);
                } finally {
                    copy.delete();
                }
            }
            // This pane lists again through run after the task. The target's reload is posted to
            // the main thread, and it is reached only when every file copied without an exception.
            ThreadUtils.runOnUiThread(target::reload);
        });
    }
}
