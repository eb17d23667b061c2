/*
 * Binds the rate_us_bottom_sheet_dialog layout to typed fields: survey text views, five emoji
 * image views with four divider views, a Flow helper, two guidelines and the root. Both inflate
 * overloads build the tree and pass the root to bind. bind resolves nineteen children by id,
 * casting the root once partway through, and calls the private constructor only after every lookup
 * succeeds. A missing child ends the lookups with a NullPointerException naming its id.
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

import com.facebook.drawee.view.SimpleDraweeView;
import com.server.auditor.ssh.client.R;

public final class RateUsBottomSheetBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline beginGuideline;

  /**
   * All five emoji fields are Fresco SimpleDraweeView instances, found and checked one by one in
   * the order bad, good, happy, neutral, worst.
   */
  @NonNull
  public final SimpleDraweeView emojiBadView;

  /**
   * Plain View type; only base View methods are available without a cast.
   */
  @NonNull
  public final View emojiContainer;

  /**
   * The four divider fields map in order to emoji_divider_1 through emoji_divider_4 and all share
   * the type View, so swapping two of them would not cause a compile error.
   */
  @NonNull
  public final View emojiDivider1;

  @NonNull
  public final View emojiDivider2;

  @NonNull
  public final View emojiDivider3;

  @NonNull
  public final View emojiDivider4;

  /**
   * The root itself; bind assigns it between the divider and flow lookups, matching its place in
   * the field list.
   */
  @NonNull
  public final ConstraintLayout container;

  /**
   * Flow is a ConstraintLayout helper that arranges the views it references; it is found by id
   * like any child.
   */
  @NonNull
  public final Flow emojiFlow;

  @NonNull
  public final SimpleDraweeView emojiGoodView;

  @NonNull
  public final SimpleDraweeView emojiHappyView;

  @NonNull
  public final SimpleDraweeView emojiNeutralView;

  @NonNull
  public final SimpleDraweeView emojiWorstView;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final View headerBar;

  @NonNull
  public final AppCompatTextView notHappyHint;

  @NonNull
  public final AppCompatTextView surveyCloseButton;

  @NonNull
  public final AppCompatTextView surveyDescription;

  @NonNull
  public final AppCompatTextView surveyTitle;

  @NonNull
  public final AppCompatTextView veryHappyHint;

  /**
   * There are twenty-one parameters, many sharing View or SimpleDraweeView, so the argument order
   * in bind's call is the only thing keeping each view in its proper field.
   */
  private RateUsBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline beginGuideline, @NonNull SimpleDraweeView emojiBadView,
      @NonNull View emojiContainer, @NonNull View emojiDivider1, @NonNull View emojiDivider2,
      @NonNull View emojiDivider3, @NonNull View emojiDivider4, @NonNull ConstraintLayout container,
      @NonNull Flow emojiFlow, @NonNull SimpleDraweeView emojiGoodView,
      @NonNull SimpleDraweeView emojiHappyView, @NonNull SimpleDraweeView emojiNeutralView,
      @NonNull SimpleDraweeView emojiWorstView, @NonNull Guideline endGuideline,
      @NonNull View headerBar, @NonNull AppCompatTextView notHappyHint,
      @NonNull AppCompatTextView surveyCloseButton, @NonNull AppCompatTextView surveyDescription,
      @NonNull AppCompatTextView surveyTitle, @NonNull AppCompatTextView veryHappyHint) {
    this.rootView = rootView;
    this.beginGuideline = beginGuideline;
    this.emojiBadView = emojiBadView;
    this.emojiContainer = emojiContainer;
    this.emojiDivider1 = emojiDivider1;
    this.emojiDivider2 = emojiDivider2;
    this.emojiDivider3 = emojiDivider3;
    this.emojiDivider4 = emojiDivider4;
    this.container = container;
    this.emojiFlow = emojiFlow;
    this.emojiGoodView = emojiGoodView;
    this.emojiHappyView = emojiHappyView;
    this.emojiNeutralView = emojiNeutralView;
    this.emojiWorstView = emojiWorstView;
    this.endGuideline = endGuideline;
    this.headerBar = headerBar;
    this.notHappyHint = notHappyHint;
    this.surveyCloseButton = surveyCloseButton;
    this.surveyDescription = surveyDescription;
    this.surveyTitle = surveyTitle;
    this.veryHappyHint = veryHappyHint;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RateUsBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RateUsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches through the inflater, so the view returned is always the inflated root, which
    // bind needs; attaching happens below.
    View root = inflater.inflate(R.layout.rate_us_bottom_sheet_dialog, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RateUsBottomSheetBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id set for the error below.
    int id;
    // Lookups follow field order and the first null wins, so a layout lacking both emoji_bad_view
    // and header_bar reports only emoji_bad_view.
    missingId: {
      // Ids use the guide_line spelling while fields use Guideline; the same holds for
      // end_guide_line below.
      id = R.id.begin_guide_line;
      Guideline beginGuideline = rootView.findViewById(id);
      if (beginGuideline == null) {
        break missingId;
      }

      id = R.id.emoji_bad_view;
      SimpleDraweeView emojiBadView = rootView.findViewById(id);
      if (emojiBadView == null) {
        break missingId;
      }

      id = R.id.emoji_container;
      View emojiContainer = rootView.findViewById(id);
      if (emojiContainer == null) {
        break missingId;
      }

      id = R.id.emoji_divider_1;
      View emojiDivider1 = rootView.findViewById(id);
      if (emojiDivider1 == null) {
        break missingId;
      }

      id = R.id.emoji_divider_2;
      View emojiDivider2 = rootView.findViewById(id);
      if (emojiDivider2 == null) {
        break missingId;
      }

      id = R.id.emoji_divider_3;
      View emojiDivider3 = rootView.findViewById(id);
      if (emojiDivider3 == null) {
        break missingId;
      }

      id = R.id.emoji_divider_4;
      View emojiDivider4 = rootView.findViewById(id);
      if (emojiDivider4 == null) {
        break missingId;
      }

      // The cast comes partway through: if the seven lookups above succeed but the root is not a
      // ConstraintLayout, ClassCastException is thrown here before emoji_flow or any later id is
      // checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.emoji_flow;
      Flow emojiFlow = rootView.findViewById(id);
      if (emojiFlow == null) {
        break missingId;
      }

      id = R.id.emoji_good_view;
      SimpleDraweeView emojiGoodView = rootView.findViewById(id);
      if (emojiGoodView == null) {
        break missingId;
      }

      id = R.id.emoji_happy_view;
      SimpleDraweeView emojiHappyView = rootView.findViewById(id);
      if (emojiHappyView == null) {
        break missingId;
      }

      id = R.id.emoji_neutral_view;
      SimpleDraweeView emojiNeutralView = rootView.findViewById(id);
      if (emojiNeutralView == null) {
        break missingId;
      }

      id = R.id.emoji_worst_view;
      SimpleDraweeView emojiWorstView = rootView.findViewById(id);
      if (emojiWorstView == null) {
        break missingId;
      }

      id = R.id.end_guide_line;
      Guideline endGuideline = rootView.findViewById(id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.header_bar;
      View headerBar = rootView.findViewById(id);
      if (headerBar == null) {
        break missingId;
      }

      id = R.id.not_happy_hint;
      AppCompatTextView notHappyHint = rootView.findViewById(id);
      if (notHappyHint == null) {
        break missingId;
      }

      id = R.id.survey_close_button;
      AppCompatTextView surveyCloseButton = rootView.findViewById(id);
      if (surveyCloseButton == null) {
        break missingId;
      }

      id = R.id.survey_description;
      AppCompatTextView surveyDescription = rootView.findViewById(id);
      if (surveyDescription == null) {
        break missingId;
      }

      id = R.id.survey_title;
      AppCompatTextView surveyTitle = rootView.findViewById(id);
      if (surveyTitle == null) {
        break missingId;
      }

      id = R.id.very_happy_hint;
      AppCompatTextView veryHappyHint = rootView.findViewById(id);
      if (veryHappyHint == null) {
        break missingId;
      }

      // rootView is passed once as the root and again through container. The argument list must
      // stay aligned with the constructor's parameter order.
      return new RateUsBottomSheetBinding((ConstraintLayout) rootView, beginGuideline,
          emojiBadView, emojiContainer, emojiDivider1, emojiDivider2, emojiDivider3, emojiDivider4,
          container, emojiFlow, emojiGoodView, emojiHappyView, emojiNeutralView, emojiWorstView,
          endGuideline, headerBar, notHappyHint, surveyCloseButton, surveyDescription, surveyTitle,
          veryHappyHint);
    }
    // getResourceName maps the numeric id back to its package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
