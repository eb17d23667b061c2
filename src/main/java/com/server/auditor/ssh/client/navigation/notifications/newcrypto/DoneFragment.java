/*
 * Shows the closing screen of the new-encryption flow: a message with one tappable phrase and a
 * done button. Unlike the other screens it inflates its layout in onCreateView. onViewCreated then
 * takes the activity-scoped NewCryptoViewModel as presenter and registers the fragment through
 * onDoneViewCreated, after which setupView can bind the text and button to that presenter.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.Intrinsics;

public final class DoneFragment extends Fragment implements NewCryptoCheckingSetupPresenter.DoneView {

    /**
     * Assigned in onViewCreated; reads before that throw UninitializedPropertyAccessException
     * instead of passing null on.
     */
    private NewCryptoCheckingSetupPresenter presenter;

    /**
     * Called from the done button's lambda; it ignores the clicked View and only calls onDoneClick
     * on the shared presenter.
     */
    private static final void handleDoneClick(DoneFragment this$0, View view) {
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        NewCryptoCheckingSetupPresenter newCryptoCheckingSetupPresenter = this$0.presenter;
        if (newCryptoCheckingSetupPresenter != null) {
            newCryptoCheckingSetupPresenter.onDoneClick();
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }

    /**
     * Needs the fragment's view to exist, since each widget is found through getView() and a
     * missing view leaves a null cast that fails on use.
     */
    @Override
    public void setupView() {
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.new_crypto_done_text));
        String highlight = getString(R.string.new_crypto_done_text_1);
        Intrinsics.checkNotNullExpressionValue(highlight, "getString(R.string.new_crypto_done_text_1)");
        // The span lands on the first occurrence of the new_crypto_done_text_1 string inside the
        // full done text, and its tap opens nothing itself but calls onNewEncryptionLinkClick.
        SpannableStringBuilder applySpans = SpannableUtilsKt.applySpans(builder, highlight, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intrinsics.checkNotNullParameter(widget, "widget");
                NewCryptoCheckingSetupPresenter newCryptoCheckingSetupPresenter = DoneFragment.this.presenter;
                if (newCryptoCheckingSetupPresenter != null) {
                    newCryptoCheckingSetupPresenter.onNewEncryptionLinkClick();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("presenter");
                    throw null;
                }
            }
        });
        View root = getView();
        ((AppCompatTextView) (root == null ? null : root.findViewById(R.id.landing_message))).setText(applySpans, TextView.BufferType.SPANNABLE);
        root = getView();
        ((AppCompatTextView) (root == null ? null : root.findViewById(R.id.landing_message))).setMovementMethod(LinkMovementMethod.getInstance());
        // Highlight colour 0 is fully transparent, so tapping the link leaves no coloured flash
        // behind the text.
        root = getView();
        ((AppCompatTextView) (root == null ? null : root.findViewById(R.id.landing_message))).setHighlightColor(0);
        root = getView();
        ((MaterialButton) (root != null ? root.findViewById(R.id.done_button) : null)).setOnClickListener(v -> handleDoneClick(this, v));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.new_crypto_done_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        FragmentActivity activity = requireActivity();
        Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
        // The provider is keyed on the activity, so this returns the same NewCryptoViewModel the
        // other screens of the flow use.
        this.presenter = new ViewModelProvider(activity).get(NewCryptoViewModel.class);
        NewCryptoCheckingSetupPresenter newCryptoCheckingSetupPresenter = this.presenter;
        if (newCryptoCheckingSetupPresenter != null) {
            newCryptoCheckingSetupPresenter.onDoneViewCreated(this);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("presenter");
            throw null;
        }
    }
}
