/*
 * Shows one row per team member's public key. The row carries the member's email and a status
 * derived from whether a public key exists and whether the team key is held. A notification icon
 * appears only for members still waiting for a key. The adapter keeps the given list by reference,
 * so changes made through getItems appear only after the adapter is notified.
 */
package com.server.auditor.ssh.client.fragments.userprofile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.synchronization.retrofit.TeamMemberPublicKey;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class MemberKeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @NotNull
    private final ArrayList<TeamMemberPublicKey> items;

    @Override
    @NotNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NotNull ViewGroup p0, int p1) {
        Intrinsics.checkNotNullParameter(p0, "p0");
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(p0.getContext()).inflate(R.layout.member_public_key_layout, p0, false);
        Intrinsics.checkNotNullExpressionValue(view, "from(p0.context).inflate(\n                R.layout.member_public_key_layout,\n                p0,\n                false\n            )");
        return new MemberKeyViewHolder(view);
    }

    @NotNull
    public final ArrayList<TeamMemberPublicKey> getItems() {
        return this.items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NotNull RecyclerView.ViewHolder p0, int p1) {
        Intrinsics.checkNotNullParameter(p0, "p0");

        View itemView = p0.itemView;
        ((AppCompatTextView)itemView.findViewById(R.id.member_email)).setText((CharSequence)((TeamMemberPublicKey)this.items.get(p1)).getUser());
        itemView = p0.itemView;
        ((ImageView)itemView.findViewById(R.id.send_notification_email)).setVisibility(View.GONE);
        itemView = p0.itemView;
        View statusView = (View)((AppCompatTextView)itemView.findViewById(R.id.status_text));
        CharSequence statusText;
        // Order matters: a missing key wins over the team-key flag; otherwise true gives
        // "Approved" and false gives "Confirm public key".
        if (((TeamMemberPublicKey)this.items.get(p1)).getPublicKey() == null) {
            itemView = p0.itemView;
            ((ImageView)itemView.findViewById(R.id.send_notification_email)).setVisibility(View.VISIBLE);
            statusText = (CharSequence)"Waiting for a public key";
        } else if (((TeamMemberPublicKey)this.items.get(p1)).getHasTeamKey()) {
            statusText = (CharSequence)"Approved";
        } else if (!((TeamMemberPublicKey)this.items.get(p1)).getHasTeamKey()) {
            statusText = (CharSequence)"Confirm public key";
        } else {
            itemView = p0.itemView;
            ((ImageView)itemView.findViewById(R.id.send_notification_email)).setVisibility(View.VISIBLE);
            statusText = (CharSequence)"Not initialized properly";
        }

        ((TextView)statusView).setText(statusText);
    }

    // Kotlin default-argument constructor: an empty list when bit 0 of the mask is set.
    public MemberKeyAdapter(ArrayList items, int mask, DefaultConstructorMarker $constructor_marker) {
        // Example: mask 1 ignores items and starts with an empty list; mask 0 uses items.
        this((mask & 1) != 0 ? new ArrayList() : items);
    }

    public MemberKeyAdapter(@NotNull ArrayList<TeamMemberPublicKey> items) {
        super();
        Intrinsics.checkNotNullParameter(items, "items");
        this.items = items;
    }

}
