/*
 * Shows the generic error screen of the new-encryption flow, with close and retry buttons wired to
 * the shared presenter. The presenter comes from the activity-scoped NewCryptoViewModel in
 * onViewCreated, and the fragment then registers itself through onOopsErrorViewCreated.
 * bindButtons attaches the click handlers.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;

public final class OopsErrorFragment extends Fragment implements NewCryptoCheckingSetupPresenter.OopsErrorView {
    /**
     * Stays null until onViewCreated runs; the click handlers dereference it.
     */
    private NewCryptoCheckingSetupPresenter presenter;

    private static final void onCloseClicked(OopsErrorFragment fragment, View view) {
        fragment.presenter.onCloseErrorScreen();
    }

    /**
     * Retry goes through the same onEnableNewEncryptionClick entry point that the offline screen
     * uses.
     */
    private static final void onRetryClicked(OopsErrorFragment fragment, View view) {
        fragment.presenter.onEnableNewEncryptionClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.oops_error_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = requireActivity();
        // The activity scope means this instance is shared with the other fragments of the flow
        // within that activity.
        this.presenter = new ViewModelProvider(activity).get(NewCryptoViewModel.class);
        // Registration comes after the assignment, so the presenter can call bindButtons on this
        // fragment right away.
        this.presenter.onOopsErrorViewCreated(this);
    }

    @Override
    public void bindButtons() {
        // Both buttons must exist in oops_error_fragment_layout; a missing view or id leads to a
        // NullPointerException on setOnClickListener.
        View view = getView();
        ((AppCompatImageView) (view == null ? null : view.findViewById(R.id.close_button))).setOnClickListener(clicked -> onCloseClicked(this, clicked));
        View view2 = getView();
        ((MaterialButton) (view2 != null ? view2.findViewById(R.id.retry_button) : null)).setOnClickListener(clicked -> onRetryClicked(this, clicked));
    }
}
