/*
 * Holds typed references to the views of the welcome_screen_layout_no_social layout, following the
 * same inflate, bind, constructor path as the other bindings here. Its six child IDs reuse five of
 * the ID names bound by WelcomeScreenLayoutBinding and add use_on in place of the Flow and sign-in
 * views. The ConstraintLayout root is cast once and stored both as the private root behind getRoot
 * and as the public rootLayout.
 */
package com.server.auditor.ssh.client.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

public final class WelcomeScreenLayoutNoSocialBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View carouselRationView;

  @NonNull
  public final MaterialButton createAccountButton;

  @NonNull
  public final MaterialButton learnMoreRegistrationButton;

  @NonNull
  public final AppCompatTextView loginButton;

  /**
   * Looked up with the ID use_on; the Label suffix exists only in the field name, so a
   * missing-view error reports use_on.
   */
  @NonNull
  public final AppCompatTextView useOnLabel;

  @NonNull
  public final ViewPager2 welcomeCarouselPager;

  // The same view as the root.
  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * The first and last parameters receive the same cast root from bind, so rootView and rootLayout
   * always refer to one object.
   */
  private WelcomeScreenLayoutNoSocialBinding(@NonNull ConstraintLayout rootView,
      @NonNull View carouselRationView, @NonNull MaterialButton createAccountButton,
      @NonNull MaterialButton learnMoreRegistrationButton, @NonNull AppCompatTextView loginButton,
      @NonNull AppCompatTextView useOnLabel, @NonNull ViewPager2 welcomeCarouselPager,
      @NonNull ConstraintLayout rootLayout) {
    this.rootView = rootView;
    this.carouselRationView = carouselRationView;
    this.createAccountButton = createAccountButton;
    this.learnMoreRegistrationButton = learnMoreRegistrationButton;
    this.loginButton = loginButton;
    this.useOnLabel = useOnLabel;
    this.welcomeCarouselPager = welcomeCarouselPager;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WelcomeScreenLayoutNoSocialBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WelcomeScreenLayoutNoSocialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here, and the attach happens separately below, so
    // passing attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.welcome_screen_layout_no_social, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WelcomeScreenLayoutNoSocialBinding bind(@NonNull View rootView) {
    // Looks up each child view; the first missing one breaks out and is reported by name.
    int id;
    // The six lookups stop at the first absent ID in this order, so a layout missing both
    // login_button and use_on reports login_button.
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

      id = R.id.use_on;
      AppCompatTextView useOnLabel = rootView.findViewById(id);
      if (useOnLabel == null) {
        break missingId;
      }

      id = R.id.welcome_carousel_pager;
      ViewPager2 welcomeCarouselPager = rootView.findViewById(id);
      if (welcomeCarouselPager == null) {
        break missingId;
      }

      // The root is not searched by ID, so the only failure here is a ClassCastException when the
      // given view is not a ConstraintLayout.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;
      return new WelcomeScreenLayoutNoSocialBinding(rootLayout,
          carouselRationView, createAccountButton, learnMoreRegistrationButton, loginButton,
          useOnLabel, welcomeCarouselPager, rootLayout);
    }
    // Turns the numeric ID of the failed lookup into its full resource name for the message; this
    // throws Resources.NotFoundException instead if the ID is unknown to the view's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
