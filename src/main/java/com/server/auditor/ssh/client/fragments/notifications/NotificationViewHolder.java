/*
 * Gives list rows one shared formatter that renders a possibly null HTML string into a TextView
 * with compact paragraph spacing and tappable links. Subclasses reach it through getTextFormatter.
 */
package com.server.auditor.ssh.client.fragments.notifications;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of the notifications list. Message descriptions may carry simple HTML (bold, links).
 */
public abstract class NotificationViewHolder extends RecyclerView.ViewHolder {

    private static final TextFormatter TEXT_FORMATTER = new TextFormatter();

    protected NotificationViewHolder(View itemView) {
        super(itemView);
    }

    protected final TextFormatter getTextFormatter() {
        return TEXT_FORMATTER;
    }

    public static final class TextFormatter {
        public void format(TextView view, String text) {
            // Null text renders as an empty view, so fromHtml never gets a null string.
            view.setText(HtmlCompat.fromHtml(text == null ? "" : text, HtmlCompat.FROM_HTML_MODE_COMPACT));
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
