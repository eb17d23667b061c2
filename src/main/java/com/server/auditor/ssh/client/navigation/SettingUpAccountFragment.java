/*
 * Shows a setting-up-account progress screen for the downgrade flow. Once its view exists, it
 * registers itself with the activity-scoped DowngradeToPersonalViewModel as the progress view. It
 * then keeps that view model as its DowngradePresenter. The view model is looked up in
 * onViewCreated, not onCreate, so the field stays null until a view has been created.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradePresenter;
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeToPersonalViewModel;

public final class SettingUpAccountFragment extends Fragment implements DowngradePresenter.ProgressView {
    private DowngradePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.setting_up_account_fragment_layout, container, false);
    }

    @Override
    public void onProgressDone() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentActivity activity = this.requireActivity();
        DowngradeToPersonalViewModel viewModel = new ViewModelProvider(activity).get(DowngradeToPersonalViewModel.class);
        viewModel.onProgressViewCreated(this);
        // Assigned after registration; the cast requires the view model to also implement
        // DowngradePresenter.
        this.presenter = (DowngradePresenter)viewModel;
    }
}
