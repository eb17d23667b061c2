/*
 * Wraps the confirm_access_pop_up layout so callers reach its child views through final fields
 * instead of repeated lookups. Both inflate overloads build the view tree and pass its root to
 * bind. bind finds each child by id, uses the root itself as container, and calls the private
 * constructor only after every lookup has succeeded. It stops at the first absent child and throws
 * a NullPointerException naming that id, so any instance it returns has every field set.
 */
package com.server.auditor.ssh.client.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.widget.ProgressButton;

public final class ConfirmAccessPopUpBinding {
  /**
   * Same object as container, because bind passes the root in for both.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView additionalInfo;

  /**
   * This is the root itself rather than a child, so it is never looked up by id and cannot cause
   * the missing-id error.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ProgressButton confirmButton;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final AppCompatTextView firstLetter;

  @NonNull
  public final AppCompatTextView grantAccessDescription;

  @NonNull
  public final AppCompatTextView grantAccessTitle;

  @NonNull
  public final LinearLayout grantAccessTitleBar;

  @NonNull
  public final AppCompatTextView memberEmail;

  @NonNull
  public final ProgressBar memberEmailProgress;

  @NonNull
  public final SimpleDraweeView memberIcon;

  @NonNull
  public final MaterialButton remindLaterButton;

  @NonNull
  public final Guideline startGuideline;

  private ConfirmAccessPopUpBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView additionalInfo, @NonNull ConstraintLayout container,
      @NonNull ProgressButton confirmButton, @NonNull Guideline endGuideline,
      @NonNull AppCompatTextView firstLetter, @NonNull AppCompatTextView grantAccessDescription,
      @NonNull AppCompatTextView grantAccessTitle, @NonNull LinearLayout grantAccessTitleBar,
      @NonNull AppCompatTextView memberEmail, @NonNull ProgressBar memberEmailProgress,
      @NonNull SimpleDraweeView memberIcon, @NonNull MaterialButton remindLaterButton,
      @NonNull Guideline startGuideline) {
    this.rootView = rootView;
    this.additionalInfo = additionalInfo;
    this.container = container;
    this.confirmButton = confirmButton;
    this.endGuideline = endGuideline;
    this.firstLetter = firstLetter;
    this.grantAccessDescription = grantAccessDescription;
    this.grantAccessTitle = grantAccessTitle;
    this.grantAccessTitleBar = grantAccessTitleBar;
    this.memberEmail = memberEmail;
    this.memberEmailProgress = memberEmailProgress;
    this.memberIcon = memberIcon;
    this.remindLaterButton = remindLaterButton;
    this.startGuideline = startGuideline;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConfirmAccessPopUpBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater cannot build layout params for the root, so the root's layout_
    // attributes from the XML are left unapplied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConfirmAccessPopUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always passed false, and the parent only supplies layout params. Attaching
    // is done by hand below because inflating with attach set would return the parent instead of
    // the new root that bind needs.
    View root = inflater.inflate(R.layout.confirm_access_pop_up, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, so that case needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConfirmAccessPopUpBinding bind(@NonNull View rootView) {
    // A missing child view leaves the block with its id set for the error below.
    int id;
    // Lookups run in field order and the first null ends the block, so only one id is reported per
    // call even if several views are absent.
    missingId: {
      // For example, if additional_info is found but confirm_button is not, the second check
      // breaks with id equal to R.id.confirm_button, and that is the name the error reports.
      id = R.id.additional_info;
      AppCompatTextView additionalInfo = rootView.findViewById(id);
      if (additionalInfo == null) {
        break missingId;
      }

      // Cast without a check, so a root that is not a ConstraintLayout fails here with
      // ClassCastException, after additional_info is found and before any later id is tried.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.confirm_button;
      ProgressButton confirmButton = rootView.findViewById(id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.end_guideline;
      Guideline endGuideline = rootView.findViewById(id);
      if (endGuideline == null) {
        break missingId;
      }

      id = R.id.first_letter;
      AppCompatTextView firstLetter = rootView.findViewById(id);
      if (firstLetter == null) {
        break missingId;
      }

      id = R.id.grant_access_description;
      AppCompatTextView grantAccessDescription = rootView.findViewById(id);
      if (grantAccessDescription == null) {
        break missingId;
      }

      id = R.id.grant_access_title;
      AppCompatTextView grantAccessTitle = rootView.findViewById(id);
      if (grantAccessTitle == null) {
        break missingId;
      }

      id = R.id.grant_access_title_bar;
      LinearLayout grantAccessTitleBar = rootView.findViewById(id);
      if (grantAccessTitleBar == null) {
        break missingId;
      }

      id = R.id.member_email;
      AppCompatTextView memberEmail = rootView.findViewById(id);
      if (memberEmail == null) {
        break missingId;
      }

      id = R.id.member_email_progress;
      ProgressBar memberEmailProgress = rootView.findViewById(id);
      if (memberEmailProgress == null) {
        break missingId;
      }

      id = R.id.member_icon;
      SimpleDraweeView memberIcon = rootView.findViewById(id);
      if (memberIcon == null) {
        break missingId;
      }

      id = R.id.remind_later_button;
      MaterialButton remindLaterButton = rootView.findViewById(id);
      if (remindLaterButton == null) {
        break missingId;
      }

      id = R.id.start_guideline;
      Guideline startGuideline = rootView.findViewById(id);
      if (startGuideline == null) {
        break missingId;
      }

      // rootView goes in twice, as the private root and as container. Argument order must follow
      // the constructor's parameters, because several share a type and a swap would still compile.
      return new ConfirmAccessPopUpBinding((ConstraintLayout) rootView, additionalInfo, container,
          confirmButton, endGuideline, firstLetter, grantAccessDescription, grantAccessTitle,
          grantAccessTitleBar, memberEmail, memberEmailProgress, memberIcon, remindLaterButton,
          startGuideline);
    }
    // getResourceName turns the numeric id back into its full package:id/name form, giving a
    // readable message instead of a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
