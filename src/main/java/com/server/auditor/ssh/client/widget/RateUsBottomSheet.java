package com.server.auditor.ssh.client.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.server.auditor.ssh.client.R;

/**
 * Asks for a rating from 1 to 5. A rating of 4 or 5 goes to onRatingSelected, a lower one asks
 * for written feedback.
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
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(requireContext());
        title.setText(R.string.rate_us_title);
        layout.addView(title);
        TextView description = new TextView(requireContext());
        description.setText(R.string.rate_us_description);
        layout.addView(description);
        String[] ratings = getResources().getStringArray(R.array.rate_us_ratings);
        for (int i = 0; i < ratings.length; i++) {
            int rating = i + 1;
            Button button = new Button(requireContext());
            button.setText(ratings[i]);
            button.setOnClickListener(view -> onRating(rating));
            layout.addView(button);
        }
        return layout;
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
