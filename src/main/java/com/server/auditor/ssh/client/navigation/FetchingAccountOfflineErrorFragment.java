/*
 * Shows an offline error screen with a retry button and sends retry taps to the activity-scoped
 * downgrade view model, used here as a DowngradePresenter. When its view is created, the fragment
 * registers itself with that view model as the offline view. It then keeps the same view model in
 * the presenter field. bindRetryButton attaches the click listener, and the listener reads the
 * field only when a tap happens.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradePresenter;
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeToPersonalViewModel;

public final class FetchingAccountOfflineErrorFragment extends Fragment implements DowngradePresenter.OfflineView {
    private DowngradePresenter presenter;

    /**
     * Reads the presenter at tap time, so the field must have been set by onViewCreated before the
     * first tap.
     */
    private static final void onRetryClicked(FetchingAccountOfflineErrorFragment fragment, View view) {
        DowngradePresenter presenter = fragment.presenter;
        presenter.onRetryClicked();
    }

    @Override
    public void bindRetryButton() {
        // The button is found in the current view, so this has to run while the fragment has a
        // view; with no view the lookup yields null and setting the listener throws.
        MaterialButton retryButton = this.getView() == null ? null : (MaterialButton)this.getView().findViewById(R.id.retry_button);
        retryButton.setOnClickListener(clicked -> onRetryClicked(this, clicked));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fetching_account_offline_error_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = this.requireActivity();
        // Asking the activity-scoped provider returns the same view model instance that other
        // fragments of this activity get.
        DowngradeToPersonalViewModel viewModel = new ViewModelProvider(activity).get(DowngradeToPersonalViewModel.class);
        viewModel.onOfflineViewCreated(this);
        // Assigned after registration; the cast requires the view model to also implement
        // DowngradePresenter.
        this.presenter = (DowngradePresenter)viewModel;
    }
}
