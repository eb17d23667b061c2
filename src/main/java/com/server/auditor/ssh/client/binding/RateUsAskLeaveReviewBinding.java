/*
 * Binds the rate_us_ask_leave_review_bottom_sheet_dialog layout to typed fields. Both inflate
 * overloads build the tree and hand its root to bind. bind looks up nine children by id and checks
 * each for null, then casts the root to serve as both container and the private root. The first
 * absent child stops the lookups and ends in a NullPointerException carrying that id's resource
 * name, so a returned instance never has a null field.
 */
package com.server.auditor.ssh.client.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

public final class RateUsAskLeaveReviewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline beginFeedbackGuideline;

  @NonNull
  public final Flow bottomButtonsFlow;

  @NonNull
  public final Guideline endFeedbackGuideline;

  @NonNull
  public final AppCompatTextView feedbackCloseButton;

  @NonNull
  public final AppCompatTextView feedbackDescription;

  /**
   * Typed only as View, so callers get nothing beyond the base View API without a cast.
   */
  @NonNull
  public final View feedbackHeaderBar;

  @NonNull
  public final AppCompatTextView feedbackSurveyTitle;

  @NonNull
  public final MaterialButton leaveReviewButton;

  @NonNull
  public final MaterialButton noThanksButton;

  /**
   * The root itself; unlike in ConfirmAccessPopUpBinding, it is cast only after every child lookup
   * has passed.
   */
  @NonNull
  public final ConstraintLayout container;

  private RateUsAskLeaveReviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline beginFeedbackGuideline, @NonNull Flow bottomButtonsFlow,
      @NonNull Guideline endFeedbackGuideline, @NonNull AppCompatTextView feedbackCloseButton,
      @NonNull AppCompatTextView feedbackDescription, @NonNull View feedbackHeaderBar,
      @NonNull AppCompatTextView feedbackSurveyTitle, @NonNull MaterialButton leaveReviewButton,
      @NonNull MaterialButton noThanksButton, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.beginFeedbackGuideline = beginFeedbackGuideline;
    this.bottomButtonsFlow = bottomButtonsFlow;
    this.endFeedbackGuideline = endFeedbackGuideline;
    this.feedbackCloseButton = feedbackCloseButton;
    this.feedbackDescription = feedbackDescription;
    this.feedbackHeaderBar = feedbackHeaderBar;
    this.feedbackSurveyTitle = feedbackSurveyTitle;
    this.leaveReviewButton = leaveReviewButton;
    this.noThanksButton = noThanksButton;
    this.container = container;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RateUsAskLeaveReviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateUsAskLeaveReviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here; the parent only supplies layout params. The manual addView
    // below keeps the returned root as the inflated layout rather than the parent.
    View root = inflater.inflate(R.layout.rate_us_ask_leave_review_bottom_sheet_dialog, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RateUsAskLeaveReviewBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id set for the error below.
    int id;
    // Checks run in field order and stop at the first null, so a layout missing both the flow and
    // the survey title reports only bottom_buttons_flow.
    missingId: {
      // The id is spelled begin_feedback_guide_line while the field is beginFeedbackGuideline, and
      // the layout must keep the id spelling.
      id = R.id.begin_feedback_guide_line;
      Guideline beginFeedbackGuideline = rootView.findViewById(id);
      if (beginFeedbackGuideline == null) {
        break missingId;
      }

      id = R.id.bottom_buttons_flow;
      Flow bottomButtonsFlow = rootView.findViewById(id);
      if (bottomButtonsFlow == null) {
        break missingId;
      }

      id = R.id.end_feedback_guide_line;
      Guideline endFeedbackGuideline = rootView.findViewById(id);
      if (endFeedbackGuideline == null) {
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

      // Field and id names differ here: leaveReviewButton reads R.id.leave_review and
      // noThanksButton reads R.id.no_thanks. Renaming either id in the layout means editing these
      // lines.
      id = R.id.leave_review;
      MaterialButton leaveReviewButton = rootView.findViewById(id);
      if (leaveReviewButton == null) {
        break missingId;
      }

      id = R.id.no_thanks;
      MaterialButton noThanksButton = rootView.findViewById(id);
      if (noThanksButton == null) {
        break missingId;
      }

      // With all nine children present, a root that is not a ConstraintLayout fails here with
      // ClassCastException. With a child missing, the missing-id error is raised first.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new RateUsAskLeaveReviewBinding((ConstraintLayout) rootView, beginFeedbackGuideline,
          bottomButtonsFlow, endFeedbackGuideline, feedbackCloseButton, feedbackDescription,
          feedbackHeaderBar, feedbackSurveyTitle, leaveReviewButton, noThanksButton, container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
