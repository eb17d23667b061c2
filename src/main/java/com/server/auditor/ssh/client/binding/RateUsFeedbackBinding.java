/*
 * Binds the rate_us_feedback_bottom_sheet_dialog layout, whose fields include a text input, its
 * wrapping layout and a send button, to typed fields. Both inflate overloads build the tree and
 * pass the root to bind. bind looks up nine children by id and casts the root last to serve as
 * container and private root. It calls the private constructor only if every child is present, and
 * the first absent child ends in a NullPointerException naming its id.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;

public final class RateUsFeedbackBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Six ids in this binding are the same ids RateUsAskLeaveReviewBinding looks up, so both layouts
   * use those names: both guidelines, the close button, the description, the header bar and the
   * survey title.
   */
  @NonNull
  public final Guideline beginFeedbackGuideline;

  @NonNull
  public final Guideline endFeedbackGuideline;

  @NonNull
  public final AppCompatTextView feedbackCloseButton;

  @NonNull
  public final AppCompatTextView feedbackDescription;

  /**
   * Declared as a plain View, so anything beyond base View calls needs a cast.
   */
  @NonNull
  public final View feedbackHeaderBar;

  /**
   * This is the editable field whose text is read. feedbackLayout is the TextInputLayout that
   * wraps it and shows hint and error state.
   */
  @NonNull
  public final TextInputEditText feedbackInput;

  @NonNull
  public final TextInputLayout feedbackLayout;

  @NonNull
  public final AppCompatTextView feedbackSurveyTitle;

  @NonNull
  public final MaterialButton sendFeedbackButton;

  @NonNull
  public final ConstraintLayout container;

  private RateUsFeedbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline beginFeedbackGuideline, @NonNull Guideline endFeedbackGuideline,
      @NonNull AppCompatTextView feedbackCloseButton,
      @NonNull AppCompatTextView feedbackDescription, @NonNull View feedbackHeaderBar,
      @NonNull TextInputEditText feedbackInput, @NonNull TextInputLayout feedbackLayout,
      @NonNull AppCompatTextView feedbackSurveyTitle, @NonNull MaterialButton sendFeedbackButton,
      @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.beginFeedbackGuideline = beginFeedbackGuideline;
    this.endFeedbackGuideline = endFeedbackGuideline;
    this.feedbackCloseButton = feedbackCloseButton;
    this.feedbackDescription = feedbackDescription;
    this.feedbackHeaderBar = feedbackHeaderBar;
    this.feedbackInput = feedbackInput;
    this.feedbackLayout = feedbackLayout;
    this.feedbackSurveyTitle = feedbackSurveyTitle;
    this.sendFeedbackButton = sendFeedbackButton;
    this.container = container;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RateUsFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes from XML are not turned into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateUsFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the new root rather than the parent; attaching, when
    // requested, is done by addView below.
    View root = inflater.inflate(R.layout.rate_us_feedback_bottom_sheet_dialog, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RateUsFeedbackBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id set for the error below.
    int id;
    // Checks follow field order and stop at the first null, so a layout lacking both
    // feedback_input and send_feedback reports only feedback_input.
    missingId: {
      id = R.id.begin_feedback_guide_line;
      Guideline beginFeedbackGuideline = rootView.findViewById(id);
      if (beginFeedbackGuideline == null) {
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

      id = R.id.feedback_input;
      TextInputEditText feedbackInput = rootView.findViewById(id);
      if (feedbackInput == null) {
        break missingId;
      }

      id = R.id.feedback_layout;
      TextInputLayout feedbackLayout = rootView.findViewById(id);
      if (feedbackLayout == null) {
        break missingId;
      }

      id = R.id.feedback_survey_title;
      AppCompatTextView feedbackSurveyTitle = rootView.findViewById(id);
      if (feedbackSurveyTitle == null) {
        break missingId;
      }

      // The id is send_feedback while the field is sendFeedbackButton, and the layout must keep
      // the id name.
      id = R.id.send_feedback;
      MaterialButton sendFeedbackButton = rootView.findViewById(id);
      if (sendFeedbackButton == null) {
        break missingId;
      }

      // Cast after every lookup, so a missing child is reported before a wrong root type. With all
      // children present, a non-ConstraintLayout root throws ClassCastException here.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new RateUsFeedbackBinding((ConstraintLayout) rootView, beginFeedbackGuideline,
          endFeedbackGuideline, feedbackCloseButton, feedbackDescription, feedbackHeaderBar,
          feedbackInput, feedbackLayout, feedbackSurveyTitle, sendFeedbackButton, container);
    }
    // getResourceName turns the numeric id into package:id/name text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
