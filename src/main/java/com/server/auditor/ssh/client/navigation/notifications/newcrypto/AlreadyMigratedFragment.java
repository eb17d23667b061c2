/*
 * Shows the screen for data already on the new encryption: a done button and a message whose
 * highlighted phrase is a tappable link. onViewCreated fetches the activity-scoped
 * NewCryptoViewModel as the presenter and registers this fragment with it. setupView then wires
 * the button and the link, and both forward taps to that same presenter.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.Intrinsics;

public final class AlreadyMigratedFragment extends Fragment implements NewCryptoCheckingSetupPresenter.AlreadyMigratedView {

    /**
     * Set only in onViewCreated; every read checks it and throws
     * UninitializedPropertyAccessException while it is still null.
     */
    private NewCryptoCheckingSetupPresenter presenter;

    public AlreadyMigratedFragment() {
        // Passing the layout id lets the base Fragment inflate the view, so no onCreateView
        // override is needed.
        super(R.layout.new_crypto_already_migrated_layout);
    }

    /**
     * Target of the done button's listener; the View argument is ignored.
     */
    private static final void handleDoneClick(AlreadyMigratedFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        NewCryptoCheckingSetupPresenter newCryptoCheckingSetupPresenter = this$0.presenter;
        if (newCryptoCheckingSetupPresenter != null) {
            newCryptoCheckingSetupPresenter.onDoneClick();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    @Override
    public void setupView() {
        // Every lookup here goes through getView(), so this must run while the fragment's view
        // exists; with no view the cast yields null and the following call fails.
        View root = getView();
        ((MaterialButton) (root == null ? null : root.findViewById(R.id.done_button))).setOnClickListener(v -> handleDoneClick(this, v));
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.new_crypto_already_migrated_message));
        String highlight = getString(R.string.new_crypto_already_migrated_message_here_highlight);
        Intrinsics.checkNotNullExpressionValue(highlight, "getString(R.string.new_crypto_already_migrated_message_here_highlight)");
        // Only the first match of the highlight text becomes clickable; if the localized message
        // lacks that text, it shows with no link.
        SpannableStringBuilder applySpans = SpannableUtilsKt.applySpans(builder, highlight, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intrinsics.checkNotNullParameter(widget, "widget");
                NewCryptoCheckingSetupPresenter newCryptoCheckingSetupPresenter = AlreadyMigratedFragment.this.presenter;
                if (newCryptoCheckingSetupPresenter != null) {
                    newCryptoCheckingSetupPresenter.onNewEncryptionLinkClick();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }
            }
        });
        root = getView();
        ((AppCompatTextView) (root == null ? null : root.findViewById(R.id.already_migrated_message_text))).setText(applySpans, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod routes taps on the ClickableSpan to onClick, and highlight colour 0
        // is transparent, so a pressed link gets no background tint.
        root = getView();
        ((AppCompatTextView) (root == null ? null : root.findViewById(R.id.already_migrated_message_text))).setMovementMethod(LinkMovementMethod.getInstance());
        root = getView();
        ((AppCompatTextView) (root != null ? root.findViewById(R.id.already_migrated_message_text) : null)).setHighlightColor(0);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // ViewModelProvider keyed on the activity hands the same NewCryptoViewModel to every
        // fragment of that activity, so these screens share one presenter.
        this.presenter = new ViewModelProvider(activity).get(NewCryptoViewModel.class);
        NewCryptoCheckingSetupPresenter newCryptoCheckingSetupPresenter = this.presenter;
        if (newCryptoCheckingSetupPresenter != null) {
            newCryptoCheckingSetupPresenter.onAlreadyMigratedViewCreated(this);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }
}
