package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.PortKnockingDBAdapter;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The Snippets section in its plainest form: a new snippet, the stored snippets and port-knocking
 * items; a tap opens the item's editor.
 */
public class SnippetsFragment extends TitledFragment {

    private SnippetItemClickListener itemClickListener;

    public void setItemClickListener(SnippetItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * "New snippet" hands on an id that names no stored snippet (local ids start at 1), so the
     * editor opens empty.
     */
    @Override
    protected void onBindItems() {
        addItem(getString(R.string.snippet_new), v -> {
            if (itemClickListener != null) {
                itemClickListener.onSnippetClick(0);
            }
        });
        SnippetDBAdapter adapter = new SnippetDBAdapter(requireContext().getContentResolver());
        for (SnippetDBModel snippet : adapter.getItemListWhichNotDeleted()) {
            addItem(snippet.getTitle(), v -> {
                if (itemClickListener != null) {
                    itemClickListener.onSnippetClick(snippet.getIdInDatabase());
                }
            });
        }
        PortKnockingDBAdapter portKnockings = new PortKnockingDBAdapter(requireContext().getContentResolver());
        for (PortKnockingDBModel portKnocking : portKnockings.getItemListWhichNotDeleted()) {
            addItem(portKnocking.getTitle(), v -> {
                if (itemClickListener != null) {
                    itemClickListener.onPortKnockingClick(portKnocking.getIdInDatabase());
                }
            });
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.snippets;
    }
}
