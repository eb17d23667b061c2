/*
 * Binds a HostItem into a swivel-style row: a header with search matches highlighted, an OS icon,
 * a formatted footer and, unless suppressed, live connection status from SessionManager. bindItem
 * fills the text and icon first. updateActiveConnections then overrides the icon, footer text and
 * connection counter according to the terminal sessions open for this host. The search sequence is
 * read only during binding, so setSearchSequence must be called before bind for highlighting to
 * apply. Drag events on the row go to the listener given at construction.
 */
package com.server.auditor.ssh.client.fragments.holders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.crystalnix.termius.libtermius.wrappers.SessionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.HostDetailsClickListener;
import com.server.auditor.ssh.client.fragments.hostngroups.common.ActiveConnectionsAware;
import com.server.auditor.ssh.client.fragments.hostngroups.HostItem;
import com.server.auditor.ssh.client.fragments.hostngroups.HostListAdapter;
import com.server.auditor.ssh.client.fragments.hostngroups.HostBucketsView;
import com.server.auditor.ssh.client.icons.OsIcons;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.sessions.terminal.TerminalConnectionHolder;
import com.server.auditor.ssh.client.utils.SpanUtils;
import com.server.auditor.ssh.client.utils.formatters.HostFooterFormatter;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;

public final class HostItemHolder extends SwivelItemHolder<HostItem> implements ActiveConnectionsAware {

    private HostFooterFormatter footerFormatter = new HostFooterFormatter();
    /**
     * Compared only against SFTP, which hides the connection counter even when connections exist.
     */
    private HostListAdapter.SelectionMode selectionMode;
    /**
     * Search terms to highlight. An empty array means the header and footer are set without search
     * highlighting.
     */
    private String[] searchSequence = new String[0];
    /**
     * When true, bindItem skips the session lookup and the row keeps the active icon set earlier
     * in binding.
     */
    private boolean suppressActiveStatus;

    public HostItemHolder(final View itemView, final HostBucketsView interactListener, final HostListAdapter.SelectionMode selectionMode, final boolean suppressActiveStatus, final View.OnDragListener dragListener) {
        super(itemView, interactListener);

        Intrinsics.checkNotNullParameter(itemView, "itemView");
        Intrinsics.checkNotNullParameter(interactListener, "interactListener");
        Intrinsics.checkNotNullParameter(selectionMode, "selectionMode");

        this.selectionMode = selectionMode;
        this.suppressActiveStatus = suppressActiveStatus;
        itemView.setOnDragListener(dragListener);
    }

    @Override
    protected void bindItem(HostItem item, boolean checked) {
        Intrinsics.checkNotNullParameter(item, "item");
        Context context = this.itemView.getContext();
        Host itemHost = item.getHost();

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(itemHost.getHeaderText());

        // With no search terms the header keeps the plain host text and SpanUtils is not called.
        if (!(this.searchSequence.length == 0)) {
            spanBuilder = SpanUtils.getSpannableStringBuilder(searchSequence, spanBuilder);
            Intrinsics.checkNotNullExpressionValue(spanBuilder, "getSpannableStringBuilder(searchSequence, spanBuilder)");
        }

        ((AppCompatTextView)this.itemView.findViewById(R.id.header_text)).setText(spanBuilder);

        ((AppCompatImageView)this.itemView.findViewById(R.id.imageView)).setImageDrawable(OsIcons.forOsModelType(itemHost.getOsModelType()).getActiveIcon(context));
        // The formatter receives a copy of the terms, so it cannot change the array this holder
        // keeps.
        SpannableStringBuilder itemBuilder = this.footerFormatter.formatFooter(itemHost, Arrays.copyOf(searchSequence, searchSequence.length));
        ((AppCompatTextView)this.itemView.findViewById(R.id.footer_text)).setText(itemBuilder);
        // An empty footer is set to GONE instead of being left as a blank visible line.
        if (TextUtils.isEmpty(itemBuilder)) {
            ((AppCompatTextView)itemView.findViewById(R.id.footer_text)).setVisibility(View.GONE);
        } else {
            ((AppCompatTextView)itemView.findViewById(R.id.footer_text)).setVisibility(View.VISIBLE);
        }
        // This runs after the footer is set, so its "active" text replaces the formatted footer
        // whenever the host has a connection.
        if (!suppressActiveStatus) {
            updateActiveConnections(itemHost);
        }
    }

    /**
     * Resets the row to the idle look, with the progress view hidden and the inactive icon, then
     * counts active terminal connections whose host id matches this host. Example: three sessions,
     * two of them for this host and one of those still connecting, give countConnections 2. The
     * progress view is shown, the icon switches to active and the counter reads "2" followed by
     * the drop-down icon.
     */
    private final void updateActiveConnections(Host itemHost) {
        int countConnections = 0;
        Context context = this.itemView.getContext();

        ((ProgressBar) itemView.findViewById(R.id.gridProgressView)).setVisibility(View.GONE);
        ((AppCompatImageView) itemView.findViewById(R.id.imageView)).setImageDrawable(
                OsIcons.forOsModelType(itemHost.getOsModelType()).getInactiveIcon(context));

        // Connections without a host id cannot match any host row and are skipped.
        Iterable<ActiveConnection> activeTerminalConnection = SessionManager.getInstance().getActiveTerminalConnection();
        for (ActiveConnection connection : activeTerminalConnection) {
            if (connection.getHostId() == null) {
                continue;
            }

            // After the null check above, getHostId is known to be non-null here, so equals is
            // called on it.
            if (connection.getHostId().equals(itemHost.getId())) {
                countConnections++;

                // The connection id is narrowed to int for the holder lookup. When no holder is
                // found, the progress view keeps its current visibility.
                TerminalConnectionHolder sessionHolder = SessionManager.getInstance()
                        .getTerminalConnectionHolder((int) connection.getId());

                // Show progress while a session of this host is not connected yet.
                if (sessionHolder != null && (sessionHolder.getConnection() == null || !sessionHolder.getConnection().isConnected())) {
                    ((ProgressBar) itemView.findViewById(R.id.gridProgressView)).setVisibility(View.VISIBLE);
                }
            }
        }

        // Any matching connection replaces the inactive icon and the formatted footer set earlier.
        if (countConnections > 0) {
            ((AppCompatImageView) itemView.findViewById(R.id.imageView)).setImageDrawable(OsIcons.forOsModelType(itemHost.getOsModelType()).getActiveIcon(context));
            ((AppCompatTextView) itemView.findViewById(R.id.footer_text)).setText(R.string.active);
        }

        // INVISIBLE rather than GONE keeps the counter's space in the layout.
        if(countConnections == 0 || selectionMode == HostListAdapter.SelectionMode.SFTP) {
            ((AppCompatTextView) itemView.findViewById(R.id.additional_clickable_info)).setVisibility(View.INVISIBLE);
        } else {
            String connectionsNumber = String.valueOf(countConnections);
            // The trailing character is replaced by the drop-down icon span.
            SpannableString spen = new SpannableString(connectionsNumber + "a");
            // checkNotNull throws if the drawable resource cannot be loaded.
            Drawable dr = ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.ic_arrow_drop_down_black_24dp);
            Intrinsics.checkNotNull(dr);
            dr.setBounds(0, 10, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
            // For 2 connections the text is "2a", and the span runs from index 1 to 2, covering
            // exactly that one trailing character.
            spen.setSpan(new ImageSpan(dr), connectionsNumber.length(), connectionsNumber.length() + 1, 17);
            ((AppCompatTextView) itemView.findViewById(R.id.additional_clickable_info)).setText(spen);
            ((AppCompatTextView) itemView.findViewById(R.id.additional_clickable_info)).setVisibility(View.VISIBLE);
            ((AppCompatTextView) itemView.findViewById(R.id.additional_clickable_info)).setOnClickListener(new HostDetailsClickListener(itemHost));
        }
    }

    /**
     * Stores the given array itself, not a copy, so later changes to it appear on the next bind.
     */
    public final void setSearchSequence(String[] searchSequence) {
        Intrinsics.checkNotNullParameter(searchSequence, "<set-?>");
        this.searchSequence = searchSequence;
    }
}
