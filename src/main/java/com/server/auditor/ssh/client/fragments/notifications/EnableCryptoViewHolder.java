/*
 * Shows a notification offering to enable new crypto, binding the title, formatted description,
 * time, button label and unread indicator from the model. All the work happens in bind; the
 * constructor only hands the view to the base holder.
 */
package com.server.auditor.ssh.client.fragments.notifications;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.recycler.NotificationModel;

public final class EnableCryptoViewHolder extends NotificationViewHolder {
    public EnableCryptoViewHolder(final View view) {
        super(view);
    }

    public final void bind(NotificationModel notificationModel) {
        ((AppCompatTextView) this.itemView.findViewById(
                R.id.notification_title)).setText(notificationModel.getTitle());
        this.getTextFormatter().format((AppCompatTextView) this.itemView.findViewById(
                R.id.notification_description), notificationModel.getDescription());
        ((AppCompatTextView) this.itemView.findViewById(R.id.notification_time)).setText(
                notificationModel.getTime());

        MaterialButton enableButton = (MaterialButton) this.itemView.findViewById(R.id.enable_new_crypto_button);
        CharSequence buttonText = notificationModel.getButtonName();
        // A null button name becomes empty text, so a recycled row never keeps the label of the
        // item it showed before. The indicator is visible only while the notification is not
        // marked as showed.
        if (buttonText == null) {
            buttonText = "";
        }

        enableButton.setText(buttonText);

        ((AppCompatImageView) this.itemView.findViewById(R.id.notification_new_indicator)).setVisibility(
                notificationModel.isShowed() ? View.GONE : View.VISIBLE);
    }
}
