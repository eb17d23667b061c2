/*
 * Holds typed, non-null references to the views of the rate_us_thanks_for_feedback_bottom_sheet
 * layout so callers can skip repeated lookups. Either inflate overload builds the view tree and
 * passes its root to bind. bind finds seven child views by ID, casts the root to ConstraintLayout
 * and hands everything to the private constructor. bind can also be called directly on a tree that
 * is already inflated. Every reference is fixed at construction, so a binding stays tied to the
 * one tree it was built from.
 */
package com.server.auditor.ssh.client.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

/**
 * Instances come only from bind, because the constructor is private, so every public field is
 * non-null once an instance exists.
 */
public final class RateUsThanksForFeedbackBottomSheetBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline beginFeedbackGuideLine;

  @NonNull
  public final MaterialButton doneButton;

  @NonNull
  public final Guideline endFeedbackGuideLine;

  @NonNull
  public final AppCompatTextView feedbackCloseButton;

  @NonNull
  public final AppCompatTextView feedbackDescription;

  @NonNull
  public final View feedbackHeaderBar;

  @NonNull
  public final AppCompatTextView feedbackSurveyTitle;

  private RateUsThanksForFeedbackBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline beginFeedbackGuideLine, @NonNull MaterialButton doneButton,
      @NonNull Guideline endFeedbackGuideLine, @NonNull AppCompatTextView feedbackCloseButton,
      @NonNull AppCompatTextView feedbackDescription, @NonNull View feedbackHeaderBar,
      @NonNull AppCompatTextView feedbackSurveyTitle) {
    this.rootView = rootView;
    this.beginFeedbackGuideLine = beginFeedbackGuideLine;
    this.doneButton = doneButton;
    this.endFeedbackGuideLine = endFeedbackGuideLine;
    this.feedbackCloseButton = feedbackCloseButton;
    this.feedbackDescription = feedbackDescription;
    this.feedbackHeaderBar = feedbackHeaderBar;
    this.feedbackSurveyTitle = feedbackSurveyTitle;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RateUsThanksForFeedbackBottomSheetBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params for the root, so any
    // layout params declared on the root are dropped; the caller must attach the returned root
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateUsThanksForFeedbackBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout params, and
    // attachToRoot stays false because attaching happens below. When attachToParent is true the
    // parent must be non-null, otherwise the addView call throws.
    View root = inflater.inflate(R.layout.rate_us_thanks_for_feedback_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RateUsThanksForFeedbackBottomSheetBinding bind(@NonNull View rootView) {
    // Looks up each child view; the first missing one breaks out and is reported by name.
    int id;
    // The checks run in the order written, so when several views are absent only the first in this
    // sequence is named; for example, if both done and feedback_description are missing, the error
    // names done.
    missingId: {
      id = R.id.begin_feedback_guide_line;
      Guideline beginFeedbackGuideLine = rootView.findViewById(id);
      if (beginFeedbackGuideLine == null) {
        break missingId;
      }

      id = R.id.done;
      MaterialButton doneButton = rootView.findViewById(id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.end_feedback_guide_line;
      Guideline endFeedbackGuideLine = rootView.findViewById(id);
      if (endFeedbackGuideLine == null) {
        break missingId;
      }

      id = R.id.feedback_close_button;
      AppCompatTextView feedbackCloseButton = rootView.findViewById(id);
      if (feedbackCloseButton == null) {
        break missingId;
      }

      id = R.id.feedback_description;
      AppCompatTextView feedbackDescription = rootView.findViewById(id);
      if (feedbackDescription == null) {
        break missingId;
      }

      id = R.id.feedback_header_bar;
      View feedbackHeaderBar = rootView.findViewById(id);
      if (feedbackHeaderBar == null) {
        break missingId;
      }

      id = R.id.feedback_survey_title;
      AppCompatTextView feedbackSurveyTitle = rootView.findViewById(id);
      if (feedbackSurveyTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the given root is not a ConstraintLayout, even if
      // every child ID was found.
      return new RateUsThanksForFeedbackBottomSheetBinding((ConstraintLayout) rootView,
          beginFeedbackGuideLine, doneButton, endFeedbackGuideLine, feedbackCloseButton,
          feedbackDescription, feedbackHeaderBar, feedbackSurveyTitle);
    }
    // getResourceName returns the full package:type/entry form of the failing ID, so a missing
    // done view yields a name ending in id/done; it throws Resources.NotFoundException if the ID
    // is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
