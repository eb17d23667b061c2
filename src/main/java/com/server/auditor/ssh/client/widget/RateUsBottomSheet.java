/*
 * Turns a tap on one of five faces into a rating and routes it by value. onCreateView numbers the
 * faces in array order and sends each tap to onRating. Ratings 1 to 3 close the sheet before
 * onFeedbackRequested is called, while 4 and 5 leave it open. The close button dismisses the sheet
 * without calling the listener.
 */
package com.server.auditor.ssh.client.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.server.auditor.ssh.client.binding.RateUsBottomSheetBinding;

/**
 * Asks for a rating from 1 to 5 with five faces. A rating of 4 or 5 goes to onRatingSelected, a
 * lower one asks for written feedback.
 */
public class RateUsBottomSheet extends BottomSheetDialogFragment {

    public interface Listener {
        void onFeedbackRequested(int rating);

        void onRatingSelected(int rating, RateUsBottomSheet rateUsBottomSheet);
    }

    private final Listener listener;

    public RateUsBottomSheet(Listener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RateUsBottomSheetBinding binding = RateUsBottomSheetBinding.inflate(inflater, container, false);
        // Array position sets the rating: index 0, the worst face, gives 1, and index 4 gives 5.
        View[] faces = {binding.emojiWorstView, binding.emojiBadView, binding.emojiNeutralView, binding.emojiGoodView, binding.emojiHappyView};
        for (int i = 0; i < faces.length; i++) {
            // A fresh local on each pass lets each lambda capture its own rating, since i is not
            // effectively final.
            int rating = i + 1;
            faces[i].setOnClickListener(view -> onRating(rating));
        }
        binding.surveyCloseButton.setOnClickListener(view -> dismiss());
        return binding.getRoot();
    }

    private void onRating(int rating) {
        if (rating >= 4) {
            listener.onRatingSelected(rating, this);
        } else {
            dismiss();
            listener.onFeedbackRequested(rating);
        }
    }
}
