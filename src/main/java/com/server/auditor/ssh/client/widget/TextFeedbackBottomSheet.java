/*
 * Collects written feedback in a bottom sheet and reports each way out to the listener. Send
 * passes the typed text and Close passes the sheet, and neither dismisses it, so the listener
 * decides when it closes. A cancel by back press or outside tap reaches onCancel with no
 * arguments.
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
import com.server.auditor.ssh.client.binding.RateUsFeedbackBinding;

/**
 * Takes written feedback.
 */
public class TextFeedbackBottomSheet extends BottomSheetDialogFragment {

    public interface Listener {
        void onSend(String feedback, TextFeedbackBottomSheet feedbackBottomSheet);

        void onCancel();

        void onClose(TextFeedbackBottomSheet feedbackBottomSheet);
    }

    private final Listener listener;

    public TextFeedbackBottomSheet(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RateUsFeedbackBinding binding = RateUsFeedbackBinding.inflate(inflater, container, false);
        binding.sendFeedbackButton.setOnClickListener(view ->
                listener.onSend(String.valueOf(binding.feedbackInput.getText()), this));
        binding.feedbackCloseButton.setOnClickListener(view -> listener.onClose(this));
        return binding.getRoot();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // super runs first, so the dialog's own cancel handling finishes before the listener is
        // told.
        super.onCancel(dialog);
        listener.onCancel();
    }
}
