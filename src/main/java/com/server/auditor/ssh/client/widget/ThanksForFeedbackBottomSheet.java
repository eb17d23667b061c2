/*
 * Ends the feedback flow in a bottom sheet whose Done and Close buttons take the same path.
 * Neither button dismisses the sheet; the listener gets it and must close it. Cancelling by back
 * press or outside tap uses the default sheet handling and calls no listener.
 */
package com.server.auditor.ssh.client.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.server.auditor.ssh.client.binding.RateUsThanksForFeedbackBottomSheetBinding;

/**
 * Thanks for the feedback; Done and Close both hand the sheet to the listener.
 */
public class ThanksForFeedbackBottomSheet extends BottomSheetDialogFragment {

    public interface Listener {
        /**
         * The sheet arrives typed as DialogFragment, so the listener sees only dialog methods such
         * as dismiss.
         */
        void onDone(DialogFragment dialogFragment);
    }

    private final Listener listener;

    public ThanksForFeedbackBottomSheet(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RateUsThanksForFeedbackBottomSheetBinding binding = RateUsThanksForFeedbackBottomSheetBinding.inflate(inflater, container, false);
        binding.doneButton.setOnClickListener(view -> listener.onDone(this));
        binding.feedbackCloseButton.setOnClickListener(view -> listener.onDone(this));
        return binding.getRoot();
    }
}
