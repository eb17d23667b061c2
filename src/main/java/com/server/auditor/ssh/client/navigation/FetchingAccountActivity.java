/*
 * Shows the screen while the account is fetched and acts as the view for FetchingAccountViewModel.
 * onCreate obtains the ViewModel, which then subscribes this activity to the bulk account result.
 * Each new value goes back to the ViewModel, which answers by swapping a processing, offline or
 * failed fragment into fragment_container, or by finishing with a result. Back presses also go to
 * the ViewModel instead of closing the screen.
 */
package com.server.auditor.ssh.client.navigation;

import android.os.Bundle;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;

public final class FetchingAccountActivity extends TransparentStatusBarActivity implements FetchingAccountContract.View {
    /**
     * Holds the activity-scoped ViewModel, so it outlives configuration changes while create binds
     * it to the new activity.
     */
    private FetchingAccountContract presenter;

    @Override
    public void observeBulkAccountResult(LiveData<String> liveData) {
        // With this activity as lifecycle owner, values arrive only while it is started, and the
        // observer is dropped when the activity is destroyed.
        liveData.observe(this, new Observer<String>() {
            @Override
            public final void onChanged(String status) {
                presenter.onBulkAccountResultChanged(status);
            }
        });
    }

    @Override
    public void showFailedScreen() {
        // Each screen change replaces whatever fragment is in the container, with a fade.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).replace(R.id.fragment_container, new FetchingAccountFailedFragment()).commit();
    }

    @Override
    public void showOfflineScreen() {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).replace(R.id.fragment_container, new FetchingAccountOfflineFragment()).commit();
    }

    @Override
    public void showProcessingScreen() {
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_fade_enter, R.anim.fragment_fade_exit).replace(R.id.fragment_container, new FetchingAccountProcessingFragment()).commit();
    }

    @Override
    public void finishWithCancel() {
        // The result is set before finish so that the caller receives it.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finishWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity by itself;
        // FetchingAccountViewModel's onBackStack does nothing, which makes back inert here.
        this.presenter.onBackStack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fetching_account_activity_layout);
        FetchingAccountContract viewModel = new ViewModelProvider(this).get(FetchingAccountViewModel.class);
        this.presenter = viewModel;
        viewModel.create(this);
    }
}
