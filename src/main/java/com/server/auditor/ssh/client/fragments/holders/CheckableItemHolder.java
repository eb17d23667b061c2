/*
 * Base holder for list rows whose icon flips to a check mark when the row is selected. The
 * constructor looks up the shared row views. Only when the layout has a flip-animation area does
 * it wire that area's click, plus the main layout's click and long click, to the HostBucketsView
 * listener. Each handler gives the listener a callback; when the listener calls it with the new
 * checked state, startFlip animates between the icon and the checker view. bind lets the subclass
 * fill content in bindItem, then shows either the icon or the checker directly, with no animation,
 * for the bound state.
 */
package com.server.auditor.ssh.client.fragments.holders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener;
import com.server.auditor.ssh.client.fragments.hostngroups.HostBucketsView;
import com.server.auditor.ssh.client.utils.animation.FlipAnimation;

public abstract class CheckableItemHolder<T> extends BaseItemHolder<T> {

    private TextView headerText;
    private TextView footerText;
    private ImageView iconImage;
    private View checkerImage;
    private View progressView;
    /**
     * Most recently created flip. It is kept so setFlipped(false) can stop it, for example when a
     * reused row is bound again as unchecked.
     */
    private FlipAnimation flipAnimation;
    private boolean flipped = false;

    public CheckableItemHolder(final View itemView, final HostBucketsView interactListener) {
        super(itemView);
        setHeaderText((TextView) itemView.findViewById(R.id.header_text));
        setFooterText((TextView) itemView.findViewById(R.id.footer_text));
        setIconImage((ImageView) itemView.findViewById(R.id.icon_image));
        setCheckerImage(itemView.findViewById(R.id.checkerImage));
        progressView = itemView.findViewById(R.id.gridProgressView);

        // This lookup decides whether the layout is interactive. When it is present,
        // clickable_layout is expected too, because that view is used without a null check.
        if (itemView.findViewById(R.id.checkLayoutFlipAnimation) != null) {

            itemView.findViewById(R.id.checkLayoutFlipAnimation).setOnClickListener(view -> onCheckClick(interactListener, view));

            View mainLayout = itemView.findViewById(R.id.clickable_layout);
            mainLayout.setOnClickListener(view -> onLayoutClick(interactListener, view));
            mainLayout.setOnLongClickListener(view -> onLayoutLongClick(interactListener, view));
        }
    }

    /**
     * Builds a fresh FlipAnimation from the icon to the checker on every call and runs it on their
     * shared parent. The callback's second value is passed through as the animation duration.
     */
    private void startFlip(
            final View iconImage,
            final View checkerImage,
            final boolean checked,
            final long id) {

        flipAnimation = new FlipAnimation(iconImage, checkerImage);
        flipAnimation.setDuration(id);

        // Recording the state before the animation starts means an unchecked state first stops the
        // previous flip.
        setFlipped(checked);
        ((ViewGroup) iconImage.getParent()).startAnimation(flipAnimation);
    }

    /**
     * A position of -1 means the holder has no adapter row right now, so the tap is dropped.
     */
    private void onCheckClick(HostBucketsView interactListener, View view) {
        int checkAdapterPosition = getAdapterPosition();
        if (interactListener == null || checkAdapterPosition == -1) {
            return;
        }

        interactListener.onItemSelectClick(
                checkAdapterPosition,
                createSelectionCallback(getIconImage(), getCheckerImage())
        );
    }

    private void onLayoutClick(HostBucketsView interactListener, View view) {
        final int layoutAdapterPosition = getAdapterPosition();

        // This check rejects any negative position, while the check and long-click handlers
        // compare only against -1.
        if (interactListener == null || layoutAdapterPosition < 0) {
            return;
        }

        interactListener.onItemClick(
                getAdapterPosition(),
                createSelectionCallback(getIconImage(), getCheckerImage())
        );
    }

    /**
     * Returns the listener's answer so the view knows whether the long click was consumed, and
     * returns false when there is no listener or row. No touch point is passed from this holder;
     * the argument is null.
     */
    private boolean onLayoutLongClick(HostBucketsView interactListener, View view) {
        final int layoutAdapterPosition = getAdapterPosition();

        if (interactListener == null || layoutAdapterPosition == -1) {
            return false;
        }

        return interactListener.onItemLongClick(
                layoutAdapterPosition,
                null,
                createSelectionCallback(getIconImage(), getCheckerImage())
        );
    }

    @Override
    public final void bind(T item, boolean checked) {
        bindItem(item, checked);
        // Runs before the visibility change so that, on a reused holder now bound as unchecked, a
        // flip still running from its previous binding is stopped.
        setFlipped(checked);
        if (checked) {
            getIconImage().setVisibility(View.GONE);
            getCheckerImage().setVisibility(View.VISIBLE);
        } else {
            getIconImage().setVisibility(View.VISIBLE);
            getCheckerImage().setVisibility(View.GONE);
        }
    }

    /**
     * Package-visible so callers can give the listener a callback tied to specific icon and
     * checker views.
     */
    CheckedChangeListener createSelectionCallback(View iconImage, View checkerImage) {
        return (checked, id) -> startFlip(iconImage, checkerImage, checked, id);
    }

    protected abstract void bindItem(T item, boolean checked);

    public View getCheckerImage() {
        return checkerImage;
    }

    public TextView getFooterText() {
        return footerText;
    }

    public TextView getHeaderText() {
        return headerText;
    }

    public ImageView getIconImage() {
        return iconImage;
    }

    public View getProgressView() {
        return progressView;
    }

    /**
     * Only ever stops an animation; starting one is left to startFlip.
     */
    public void setFlipped(boolean flipped) {
        if (!flipped && flipAnimation != null) {
            flipAnimation.stopFlip();
        }
        this.flipped = flipped;
    }

    public void setCheckerImage(View checkerImage) {
        this.checkerImage = checkerImage;
    }

    public void setFooterText(TextView footerText) {
        this.footerText = footerText;
    }

    public void setHeaderText(TextView headerText) {
        this.headerText = headerText;
    }

    public void setIconImage(ImageView iconImage) {
        this.iconImage = iconImage;
    }
}
