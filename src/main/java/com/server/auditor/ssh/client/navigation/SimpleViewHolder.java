/*
 * Holds an item view for a RecyclerView adapter, with no cached child views or extra behaviour.
 */
package com.server.auditor.ssh.client.navigation;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class SimpleViewHolder extends RecyclerView.ViewHolder {
    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
