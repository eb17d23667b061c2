/*
 * Holds typed references to the views of the welcome_screen_layout layout, which has a
 * ConstraintLayout root. inflate creates the tree and calls bind, and bind finds nine child views
 * by ID and then casts the root once. The cast root is stored twice, once as the private root
 * returned by getRoot and once as the public rootLayout field. Callers therefore get the same
 * ConstraintLayout whether they use getRoot or rootLayout.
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
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

public final class WelcomeScreenLayoutBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View carouselRationView;

  @NonNull
  public final MaterialButton createAccountButton;

  /**
   * Flow is a ConstraintLayout helper that is itself a View, so findViewById finds it like any
   * other child and a missing Flow fails bind the same way.
   */
  @NonNull
  public final Flow createAccountButtonsFlow;

  @NonNull
  public final AppCompatTextView createFreeAccountWith;

  @NonNull
  public final MaterialButton learnMoreRegistrationButton;

  /**
   * Declared as AppCompatTextView rather than a button type, so the layout must use a text view
   * class under login_button or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatTextView loginButton;

  @NonNull
  public final MaterialButton signInWithAppleButton;

  @NonNull
  public final MaterialButton signInWithGoogleButton;

  @NonNull
  public final ViewPager2 welcomeCarouselPager;

  // The same view as the root.
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * rootView and rootLayout receive the same object from bind, so changing one view's properties
   * is visible through both.
   */
  private WelcomeScreenLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull View carouselRationView, @NonNull MaterialButton createAccountButton,
      @NonNull Flow createAccountButtonsFlow, @NonNull AppCompatTextView createFreeAccountWith,
      @NonNull MaterialButton learnMoreRegistrationButton, @NonNull AppCompatTextView loginButton,
      @NonNull MaterialButton signInWithAppleButton,
      @NonNull MaterialButton signInWithGoogleButton, @NonNull ViewPager2 welcomeCarouselPager,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.carouselRationView = carouselRationView;
    this.createAccountButton = createAccountButton;
    this.createAccountButtonsFlow = createAccountButtonsFlow;
    this.createFreeAccountWith = createFreeAccountWith;
    this.learnMoreRegistrationButton = learnMoreRegistrationButton;
    this.loginButton = loginButton;
    this.signInWithAppleButton = signInWithAppleButton;
    this.signInWithGoogleButton = signInWithGoogleButton;
    this.welcomeCarouselPager = welcomeCarouselPager;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeScreenLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeScreenLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params and is attached below, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.welcome_screen_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeScreenLayoutBinding bind(@NonNull View rootView) {
    // Looks up each child view; the first missing one breaks out and is reported by name.
    int id;
    // Nine IDs are checked in the order written; the first absent one ends the block and is named
    // in the exception, and the later lookups do not run.
    missingId: {
      id = R.id.carousel_ration_view;
      View carouselRationView = rootView.findViewById(id);
      if (carouselRationView == null) {
        break missingId;
      }

      id = R.id.create_account_button;
      MaterialButton createAccountButton = rootView.findViewById(id);
      if (createAccountButton == null) {
        break missingId;
      }

      id = R.id.create_account_buttons_flow;
      Flow createAccountButtonsFlow = rootView.findViewById(id);
      if (createAccountButtonsFlow == null) {
        break missingId;
      }

      id = R.id.create_free_account_with;
      AppCompatTextView createFreeAccountWith = rootView.findViewById(id);
      if (createFreeAccountWith == null) {
        break missingId;
      }

      id = R.id.learn_more_registration;
      MaterialButton learnMoreRegistrationButton = rootView.findViewById(id);
      if (learnMoreRegistrationButton == null) {
        break missingId;
      }

      id = R.id.login_button;
      AppCompatTextView loginButton = rootView.findViewById(id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.sign_in_with_apple_button;
      MaterialButton signInWithAppleButton = rootView.findViewById(id);
      if (signInWithAppleButton == null) {
        break missingId;
      }

      id = R.id.sign_in_with_google_button;
      MaterialButton signInWithGoogleButton = rootView.findViewById(id);
      if (signInWithGoogleButton == null) {
        break missingId;
      }

      id = R.id.welcome_carousel_pager;
      ViewPager2 welcomeCarouselPager = rootView.findViewById(id);
      if (welcomeCarouselPager == null) {
        break missingId;
      }

      // rootLayout needs no missing-ID check because it is the given view itself, but the cast
      // throws ClassCastException if that view is not a ConstraintLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;
      return new WelcomeScreenLayoutBinding(rootLayout, carouselRationView,
          createAccountButton, createAccountButtonsFlow, createFreeAccountWith,
          learnMoreRegistrationButton, loginButton, signInWithAppleButton, signInWithGoogleButton,
          welcomeCarouselPager, rootLayout);
    }
    // The message carries the full resource name of the failed ID, e.g. one ending in
    // id/sign_in_with_google_button, so the exception tells which view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
