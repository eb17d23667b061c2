/*
 * Bare holder for a member key row; MemberKeyAdapter binds it by looking up child views on
 * itemView directly.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class MemberKeyViewHolder extends RecyclerView.ViewHolder {
    public MemberKeyViewHolder(@NotNull View itemView) {
        super(itemView);
        Intrinsics.checkNotNullParameter(itemView, "itemView");
    }
}
