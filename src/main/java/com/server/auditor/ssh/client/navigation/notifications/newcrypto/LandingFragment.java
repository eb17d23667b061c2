/*
 * Shows the first screen of the new-encryption flow, with an enable button, a do-it-later button
 * and a message whose phrase is both clickable and bold. onViewCreated fetches the activity-scoped
 * NewCryptoViewModel as presenter and registers this fragment; setupView binds both buttons and
 * the link to that presenter. onDestroyView tells the presenter the view is gone before the base
 * class tears it down, so the presenter is told on both ends of the view's life.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LandingFragment extends Fragment implements NewCryptoCheckingSetupPresenter.LandingView {

    /**
     * Holds the shared presenter from onViewCreated on; every access throws
     * UninitializedPropertyAccessException if it is still unset.
     */
    private NewCryptoCheckingSetupPresenter presenter;

    /**
     * The Companion has no members, so this instance carries no state or factory methods.
     */
    public static final Companion companion = new Companion(null);

    public LandingFragment() {
        // Supplying the layout id to the base constructor makes Fragment inflate it, with no
        // onCreateView override.
        super(R.layout.new_crypto_landing_fragment_layout);
    }

    /**
     * Listener target for the enable button; the View argument is unused and the tap becomes
     * onEnableNewEncryptionClick.
     */
    private static final void handleEnableClick(LandingFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        NewCryptoCheckingSetupPresenter newCryptoCheckingSetupPresenter = this$0.presenter;
        if (newCryptoCheckingSetupPresenter != null) {
            newCryptoCheckingSetupPresenter.onEnableNewEncryptionClick();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    /**
     * Listener target for the do-it-later button, forwarding to onDoItLaterClick with the View
     * ignored.
     */
    private static final void handleDoItLaterClick(LandingFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        NewCryptoCheckingSetupPresenter newCryptoCheckingSetupPresenter = this$0.presenter;
        if (newCryptoCheckingSetupPresenter != null) {
            newCryptoCheckingSetupPresenter.onDoItLaterClick();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    @Override
    public void setupView() {
        // All lookups go through getView(), so this only works while the view exists; otherwise
        // the cast gets null and the call fails.
        View root = getView();
        ((MaterialButton) (root == null ? null : root.findViewById(R.id.enable_button))).setOnClickListener(v -> handleEnableClick(this, v));
        root = getView();
        ((MaterialButton) (root == null ? null : root.findViewById(R.id.do_it_later_button))).setOnClickListener(v -> handleDoItLaterClick(this, v));
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.new_crypto_landing_text_part1));
        String highlight = getString(R.string.new_crypto_landing_text_clickable_here);
        Intrinsics.checkNotNullExpressionValue(highlight, "getString(R.string.new_crypto_landing_text_clickable_here)");
        // Both spans cover the same first match of the clickable phrase, so it is a link and bold
        // at once; StyleSpan(1) is Typeface.BOLD.
        SpannableStringBuilder applySpans = SpannableUtilsKt.applySpans(builder, highlight, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intrinsics.checkNotNullParameter(widget, "widget");
                NewCryptoCheckingSetupPresenter newCryptoCheckingSetupPresenter = LandingFragment.this.presenter;
                if (newCryptoCheckingSetupPresenter != null) {
                    newCryptoCheckingSetupPresenter.onNewEncryptionLinkClick();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }
            }
        }, new StyleSpan(1));
        root = getView();
        ((AppCompatTextView) (root == null ? null : root.findViewById(R.id.landing_message))).setText(applySpans, TextView.BufferType.SPANNABLE);
        root = getView();
        ((AppCompatTextView) (root == null ? null : root.findViewById(R.id.landing_message))).setMovementMethod(LinkMovementMethod.getInstance());
        root = getView();
        ((AppCompatTextView) (root != null ? root.findViewById(R.id.landing_message) : null)).setHighlightColor(0);
    }

    @Override
    public void onDestroyView() {
        // The presenter is told before super.onDestroyView, while the view still exists; if it was
        // never set the exception skips the base call.
        NewCryptoCheckingSetupPresenter newCryptoCheckingSetupPresenter = this.presenter;
        if (newCryptoCheckingSetupPresenter != null) {
            newCryptoCheckingSetupPresenter.onLandingViewDestroyed();
            super.onDestroyView();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // Keyed on the activity, this returns the NewCryptoViewModel instance shared with the
        // other fragments of the flow.
        this.presenter = new ViewModelProvider(activity).get(NewCryptoViewModel.class);
        NewCryptoCheckingSetupPresenter newCryptoCheckingSetupPresenter = this.presenter;
        if (newCryptoCheckingSetupPresenter != null) {
            newCryptoCheckingSetupPresenter.onLandingViewCreated(this);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
