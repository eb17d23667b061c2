package com.server.auditor.ssh.client.models.holders;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of a card row of a list: title, second line, extra text and icon.
 */
public abstract class BaseCardViewHolder {
    public TextView header;
    public TextView footer;
    public TextView additionalInfo;
    public ImageView icon;
}
