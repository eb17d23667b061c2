package com.server.auditor.ssh.client.pincode;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.SshBaseFragmentActivity;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.pincode.pattern.LockPatternFragment;
import com.server.auditor.ssh.client.pincode.pattern.TimedLockFragment;

/**
 * The lock screen. Its view model picks the PIN, pattern or timed-lock fragment by the intent's
 * action: "pin_screen_action_confirm_4" confirms the PIN before a secret is shown (RESULT_OK when
 * right, cancelled on back); "pin_screen_action_set_4" or "_6" sets a PIN and
 * "pin_screen_action_set_pattern" a pattern (RESULT_OK once stored); any other action unlocks the
 * app with the PIN or pattern that is set.
 */
public class PinScreenActivity extends SshBaseFragmentActivity implements LockContract.LockFragmentNavigator {

    private LockContract lockContract;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.pin_screen_title);
        lockContract = new ViewModelProvider(this).get(PinScreenViewModel.class);
        lockContract.onCreate(this, getIntent().getAction());
    }

    @Override
    public void onBackPressed() {
        lockContract.onBackPressed();
    }

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void showUnlockScreen() {
        show(new PinCodeFragment());
    }

    @Override
    public void showSetupScreen() {
        show(new LockPatternFragment());
    }

    @Override
    public void showLockedOut() {
        show(new TimedLockFragment());
    }

    @Override
    public void finishActivity() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void openMainScreen() {
        startActivity(new Intent(this, SshNavigationDrawerActivity.class));
        finish();
    }

    // The master-password and biometric forms of the lock are not among these screens: nothing
    // asks for the following.
    @Override
    public void hideKeyboard() {
    }

    @Override
    public void showError() {
    }

    @Override
    public void showHint() {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void showRetry() {
    }
}
