/*
 * Shows a team access request: the member's email, time, optional extra info, a progress button
 * that grants access to team data, and the member's avatar. The constructor wires the grant button
 * once to report the row's adapter position to the supplied listener. bind copies each model field
 * into the views and gives the button a ResetButtonAction for the current model. It then applies
 * the model's stored button state and draws the avatar, either from a URI or as a letter over a
 * placeholder drawable chosen by the avatar seed or the email length.
 */
package com.server.auditor.ssh.client.fragments.notifications;

import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.recycler.TeamAccessNotification;
import com.server.auditor.ssh.client.widget.ProgressButton;

import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class TeamAccessViewHolder extends NotificationViewHolder {

    /**
     * Same signature as the emoji survey listener; this holder has no choice to report, so the
     * second argument is always null.
     */
    private final Function2<Integer, Integer, Unit> actionListener;
    /**
     * Nine placeholder drawables; the avatar index is taken modulo this size, giving 0 through 8.
     */
    private final List<Integer> avatarResIds;

    public TeamAccessViewHolder(final View view, Function2<? super Integer, ? super Integer, Unit> onActionButtonClicked) {
        super(view);
        this.actionListener = (Function2<Integer, Integer, Unit>) onActionButtonClicked;
        this.avatarResIds = CollectionsKt.listOf(
                R.drawable.ic_simple_avatar_1,
                R.drawable.ic_simple_avatar_2,
                R.drawable.ic_simple_avatar_3,
                R.drawable.ic_simple_avatar_4,
                R.drawable.ic_simple_avatar_5,
                R.drawable.ic_simple_avatar_6,
                R.drawable.ic_simple_avatar_7,
                R.drawable.ic_simple_avatar_8,
                R.drawable.ic_simple_avatar_9
        );
        final View itemView = this.itemView;
        com.server.auditor.ssh.client.widget.ProgressButton grant_access_to_team_data_button = ((ProgressButton) itemView.findViewById(
                R.id.grant_access_to_team_data_button));
        // The handler is set once here rather than in bind, and it reads the adapter position only
        // at tap time, so it stays correct after the row is recycled.
        grant_access_to_team_data_button.setOnClickListener(view1 -> {
            notifyActionClicked(this, view1);
        });
    }

    private static final void notifyActionClicked(TeamAccessViewHolder teamAccessViewHolder, View view) {
        teamAccessViewHolder.actionListener.invoke(teamAccessViewHolder.getBindingAdapterPosition(), null);
    }

    /**
     * Clears the text as well as hiding the view, so a recycled row carries no extra info from its
     * previous item.
     */
    private final void hideAdditionalInfo() {
        ((AppCompatTextView) this.itemView.findViewById(R.id.additional_info)).setText(null);
        ((AppCompatTextView) this.itemView.findViewById(R.id.additional_info)).setVisibility(View.GONE);
    }

    private final void showAdditionalInfo(String additionalInfo) {
        ((AppCompatTextView) this.itemView.findViewById(R.id.additional_info)).setText(
                additionalInfo
        );
        ((AppCompatTextView) this.itemView.findViewById(R.id.additional_info)).setVisibility(View.VISIBLE);
    }

    /**
     * Example: a seed of -23 gives -23 % 9 = -5, abs 5, which is ic_simple_avatar_6. A seed of 0
     * with a 14-character email gives 14 % 9 = 5, the same drawable.
     */
    private final void bindMemberIcon(Uri memberIconUri, String email, long avatarHash) {
        // A URI means a real image, so it is loaded and the letter overlay is hidden.
        if (memberIconUri != null) {
            ((SimpleDraweeView) this.itemView.findViewById(R.id.member_icon)).setImageURI(
                    memberIconUri,
                    this.itemView.getContext()
            );

            ((AppCompatTextView) this.itemView.findViewById(R.id.first_letter)).setVisibility(View.GONE);
        } else {
            // Upper-casing with the root locale keeps the initial independent of the device
            // language. The email must be non-empty, because StringsKt.first throws on an empty
            // string.
            String normalEmail = email.toUpperCase(Locale.ROOT);

            ((AppCompatTextView) this.itemView.findViewById(R.id.first_letter)).setText(String.valueOf(kotlin.text.StringsKt.first(normalEmail)));
            ((AppCompatTextView) this.itemView.findViewById(R.id.first_letter)).setVisibility(View.VISIBLE);

            // Without an avatar seed, the email length picks the placeholder avatar
            final int imageResourceId = avatarHash != 0 ? ((int)Math.abs((avatarHash % avatarResIds.size()))) :
                    Math.abs(email.length() % avatarResIds.size());

            ((SimpleDraweeView) this.itemView.findViewById(R.id.member_icon)).setActualImageResource(
                    avatarResIds.get(imageResourceId)
            );
        }
    }

    /**
     * Maps the model's stored state onto the button; any state other than the three checked leaves
     * the button as it is.
     */
    private final void applyButtonState(ProgressButton.ButtonState buttonState) {
        if (Intrinsics.areEqual(buttonState, com.server.auditor.ssh.client.widget.ProgressButton.ButtonState.CompleteState.INSTANCE)) {
            ((ProgressButton) this.itemView.findViewById(
                    R.id.grant_access_to_team_data_button)).setCompleteButtonState(false);
        } else if (Intrinsics.areEqual(buttonState, com.server.auditor.ssh.client.widget.ProgressButton.ButtonState.DefaultState.INSTANCE)) {
            ((ProgressButton) this.itemView.findViewById(R.id.grant_access_to_team_data_button)).setDefaultButtonState();
        } else if (Intrinsics.areEqual(buttonState, com.server.auditor.ssh.client.widget.ProgressButton.ButtonState.IndeterminateState.INSTANCE)) {
            ((ProgressButton) this.itemView.findViewById(
                    R.id.grant_access_to_team_data_button)).setIndeterminateButtonState();
        }
    }

    public final void bind(TeamAccessNotification notificationModel) {
        ((AppCompatTextView) this.itemView.findViewById(R.id.notification_title)).setText(
                notificationModel.getTitle()
        );
        ((AppCompatTextView) this.itemView.findViewById(R.id.member_email)).setText(
                notificationModel.getDescription()
        );
        ((AppCompatTextView) this.itemView.findViewById(R.id.notification_time)).setText(
                notificationModel.getTime()
        );
        View notification_new_indicator = ((AppCompatImageView) this.itemView.findViewById(
                R.id.notification_new_indicator));
        notification_new_indicator.setVisibility(notificationModel.isShowed() ? View.GONE : View.VISIBLE);
        final String additionalInfo = notificationModel.getAdditionalInfo();
        // Null and empty extra info both hide the line.
        if (additionalInfo == null || additionalInfo.length() == 0) {
            hideAdditionalInfo();
        } else {
            showAdditionalInfo(additionalInfo);
        }
        final String buttonName = notificationModel.getButtonName();
        // A null button name leaves the button's current normal text in place.
        if (buttonName != null) {
            ((ProgressButton) this.itemView.findViewById(
                    R.id.grant_access_to_team_data_button)).setNormalText(buttonName);
        }
        ((ProgressButton) this.itemView.findViewById(
                R.id.grant_access_to_team_data_button)).setOnCompleteListener(
                new ResetButtonAction(notificationModel));
        // The completion listener is replaced on every bind, so it resets the model now shown and
        // not one bound earlier. The model's state is then pushed to the button.
        applyButtonState(notificationModel.getButtonState());
        // The description serves as the email, both for the initial letter and for the
        // length-based fallback.
        bindMemberIcon(
                notificationModel.getMemberIconUri(),
                notificationModel.getDescription(),
                notificationModel.getAvatarSeed()
        );
    }
}
