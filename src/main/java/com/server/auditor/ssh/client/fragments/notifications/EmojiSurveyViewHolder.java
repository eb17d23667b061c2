/*
 * Shows a five-emoji survey notification and reports which emoji the user taps. The constructor
 * collects the emoji views in order from worst to happy and gives each one a click handler that
 * captures its place in that list. Taps then reach the supplied listener as a pair of adapter
 * position and emoji index. bind only refreshes the title, formatted description, time and unread
 * indicator; the emoji handlers stay as they were installed at construction.
 */
package com.server.auditor.ssh.client.fragments.notifications;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.recycler.NotificationModel;

import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

public final class EmojiSurveyViewHolder extends NotificationViewHolder {

    /**
     * Receives the row's binding adapter position and the tapped emoji's index.
     */
    private final Function2<Integer, Integer, Unit> actionListener;
    /**
     * List order fixes the index each emoji reports: worst 0, bad 1, neutral 2, good 3, happy 4.
     */
    private final List<SimpleDraweeView> emojiViews;

    public EmojiSurveyViewHolder(final View view, Function2<? super Integer, ? super Integer, Unit> onActionButtonClicked) {
        super(view);
        this.actionListener = (Function2<Integer, Integer, Unit>) onActionButtonClicked;
        this.emojiViews = CollectionsKt.listOf(
                (SimpleDraweeView) view.findViewById(R.id.emoji_worst_view),
                (SimpleDraweeView) view.findViewById(R.id.emoji_bad_view),
                (SimpleDraweeView) view.findViewById(R.id.emoji_neutral_view),
                (SimpleDraweeView) view.findViewById(R.id.emoji_good_view),
                (SimpleDraweeView) view.findViewById(R.id.emoji_happy_view)
        );
        int index = 0;
        for (Object item : this.emojiViews) {
            // Copies the running counter into a per-iteration value, so each lambda keeps its own
            // index rather than sharing the counter.
            int current = index++;
            // A negative value can only come from int overflow of the counter, and
            // throwIndexOverflow then throws.
            if (current < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            ((SimpleDraweeView) item).setOnClickListener(v -> {
                notifyEmojiClicked(this, current, v);
            });
        }
    }

    private static final void notifyEmojiClicked(final EmojiSurveyViewHolder emojiSurveyViewHolder, int emojiIndex, View view) {
        // The position is read at tap time, so it follows the row after recycling. Example:
        // tapping the good emoji in the row at adapter position 3 calls the listener with (3, 3).
        emojiSurveyViewHolder.actionListener.invoke(emojiSurveyViewHolder.getBindingAdapterPosition(), emojiIndex);
    }

    public final void bind(NotificationModel notificationModel) {
        ((AppCompatTextView) this.itemView.findViewById(R.id.survey_title)).setText(
                notificationModel.getTitle()
        );
        this.getTextFormatter().format((AppCompatTextView) this.itemView.findViewById(R.id.survey_description),
                notificationModel.getDescription());
        ((AppCompatTextView) itemView.findViewById(R.id.survey_notification_time)).setText(
                notificationModel.getTime()
        );
        ((AppCompatImageView) itemView.findViewById(R.id.survey_indicator))
                .setVisibility(notificationModel.isShowed() ? View.GONE : View.VISIBLE);
    }
}
