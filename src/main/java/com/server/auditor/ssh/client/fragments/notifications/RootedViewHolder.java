/*
 * Binds a rooted-device notification row, filling only the time text and showing the indicator
 * while the notification is not yet marked as showed. The constructor adds nothing beyond the base
 * holder.
 */
package com.server.auditor.ssh.client.fragments.notifications;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.recycler.NotificationModel;

public final class RootedViewHolder extends NotificationViewHolder {

    public RootedViewHolder(final View view) {
        super(view);
    }

    public final void bind(NotificationModel notificationModel) {
        ((AppCompatTextView) itemView.findViewById(R.id.rooted_notification_time)).setText(
                notificationModel.getTime()
        );
        ((AppCompatImageView) itemView.findViewById(R.id.rooted_indicator))
                .setVisibility(notificationModel.isShowed() ? View.GONE : View.VISIBLE);
    }
}
