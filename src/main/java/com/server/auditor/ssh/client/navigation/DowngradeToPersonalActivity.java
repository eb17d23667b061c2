/*
 * Hosts the downgrade screens in one fragment container and leaves the flow to DowngradePresenter.
 * onCreate gets the presenter from the activity's ViewModelProvider and hands it this activity as
 * its MainView. The presenter then calls showProgress, showOffline or showError to swap the shown
 * fragment, and onDowngradeFinished or close to end with a result.
 */
package com.server.auditor.ssh.client.navigation;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradePresenter;
import com.server.auditor.ssh.client.presenters.teamtrial.DowngradeToPersonalViewModel;

/**
 * Moves a team trial's account to a personal one: shows the progress, the offline screen or the
 * error screen of the downgrade, and ends with RESULT_OK once done (RESULT_CANCELED when left).
 */
public final class DowngradeToPersonalActivity extends TransparentStatusBarActivity implements DowngradePresenter.MainView {
    private DowngradePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fetching_account_activity_layout);
        // The view model outlives activity recreation, so after a rotation the same presenter is
        // handed the new activity through onCreate.
        presenter = new ViewModelProvider(this).get(DowngradeToPersonalViewModel.class);
        presenter.onCreate(this);
    }

    private void show(Fragment fragment) {
        // replace keeps a single screen in the container. commitAllowingStateLoss lets the
        // presenter switch screens even after the activity saved its state, but such a change is
        // lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
    }

    @Override
    public void showProgress() {
        show(new SettingUpAccountFragment());
    }

    @Override
    public void showOffline() {
        show(new FetchingAccountOfflineErrorFragment());
    }

    @Override
    public void showError() {
        show(new OopsErrorFragment());
    }

    @Override
    public void onDowngradeFinished() {
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void close() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not finish the activity by itself; the presenter
        // decides what Back does.
        presenter.onBackPressed();
    }
}
