/*
 * Inflates the review prompt and routes its buttons to the listener. Decline and accept pass the
 * sheet itself, so the listener decides whether and how to close it.
 */
package com.server.auditor.ssh.client.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.server.auditor.ssh.client.binding.RateUsAskLeaveReviewBinding;

/**
 * Asks whether to leave a review in the store.
 */
public class LeaveReviewBottomSheet extends BottomSheetDialogFragment {

    public interface Listener {
        void onDecline(LeaveReviewBottomSheet leaveReviewBottomSheet);

        void onAccept(LeaveReviewBottomSheet leaveReviewBottomSheet);

        void onCancel();
    }

    private final Listener listener;

    public LeaveReviewBottomSheet(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RateUsAskLeaveReviewBinding binding = RateUsAskLeaveReviewBinding.inflate(inflater, container, false);
        binding.noThanksButton.setOnClickListener(view -> listener.onDecline(this));
        binding.leaveReviewButton.setOnClickListener(view -> listener.onAccept(this));
        // The close button only dismisses; dismiss does not go through onCancel, so the listener
        // hears nothing on this path.
        binding.feedbackCloseButton.setOnClickListener(view -> dismiss());
        return binding.getRoot();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // Reached when the sheet is cancelled, such as by back or a touch outside, after the base
        // class handles the cancel.
        super.onCancel(dialog);
        listener.onCancel();
    }
}
