package com.server.auditor.ssh.client.fragments.snippets;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.database.adapters.SnippetDBAdapter;
import com.server.auditor.ssh.client.database.models.SnippetDBModel;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;

/**
 * The Snippets section in its plainest form: the stored snippets; a tap opens the editor.
 */
public class SnippetsFragment extends TitledFragment {

    private SnippetItemClickListener itemClickListener;

    public void setItemClickListener(SnippetItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected void onBindItems() {
        SnippetDBAdapter adapter = new SnippetDBAdapter(requireContext().getContentResolver());
        for (SnippetDBModel snippet : adapter.getItemListWhichNotDeleted()) {
            addItem(snippet.getTitle(), v -> {
                if (itemClickListener != null) {
                    itemClickListener.onSnippetClick(snippet.getIdInDatabase());
                }
            });
        }
    }

    @Override
    public int getTitleResId() {
        return R.string.snippets;
    }
}
