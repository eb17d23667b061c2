/*
 * Shows a changelog notification row and, when the row is tapped, opens the changelog address in
 * whatever activity handles a view intent for it. The constructor installs the click handler once.
 * bind fills the title, formats the description through the base holder's text formatter, and
 * shows the new indicator only while the notification is not marked as showed.
 */
package com.server.auditor.ssh.client.fragments.notifications;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.recycler.NotificationModel;

public final class ChangelogViewHolder extends NotificationViewHolder {

    /**
     * Address parsed into the view intent's data on each tap.
     */
    private final String changelogUrl = "https://vendor.example/android-changelog";

    public ChangelogViewHolder(final View view) {
        super(view);
        view.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(changelogUrl));
            // The activity starts only when one resolves the intent, so with no handler the tap
            // just hides the indicator; that hiding touches the view alone, and the next bind sets
            // it again from isShowed.
            if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                view.getContext().startActivity(intent);
            }
            ((AppCompatImageView) view.findViewById(R.id.notification_new_indicator))
                    .setVisibility(View.GONE);
        });
    }

    public final void bind(NotificationModel notificationModel) {
        ((AppCompatTextView) itemView.findViewById(R.id.notification_title)).setText(
                notificationModel.getTitle()
        );
        getTextFormatter()
                .format((AppCompatTextView) itemView.findViewById(R.id.notification_description), notificationModel.getDescription());
        ((AppCompatImageView) itemView.findViewById(R.id.notification_new_indicator))
                .setVisibility(notificationModel.isShowed() ? View.GONE : View.VISIBLE);
    }
}
