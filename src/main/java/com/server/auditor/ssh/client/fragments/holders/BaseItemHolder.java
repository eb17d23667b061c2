package com.server.auditor.ssh.client.fragments.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list row that shows one item; the flag says whether the row is selected.
 */
public abstract class BaseItemHolder<T> extends RecyclerView.ViewHolder {

    public BaseItemHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(T item, boolean selected);
}
