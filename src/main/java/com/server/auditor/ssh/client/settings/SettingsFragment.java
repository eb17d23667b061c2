package com.server.auditor.ssh.client.settings;

import android.content.Intent;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.debug.DebugPanelFragment;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;
import com.server.auditor.ssh.client.pincode.PinScreenActivity;

/**
 * The Settings section in its plainest form: the app lock's set-up (a PIN code or a pattern), and
 * the debug panel, opened in the main screen's content frame.
 */
public class SettingsFragment extends TitledFragment {

    @Override
    public int getTitleResId() {
        return R.string.settings;
    }

    @Override
    protected void onBindItems() {
        addItem(getString(R.string.set_new_code), view -> openLockSetup("pin_screen_action_set_4"));
        addItem(getString(R.string.lock_pattern_set), view -> openLockSetup("pin_screen_action_set_pattern"));
        addItem(getString(R.string.debug_panel), view -> getParentFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new DebugPanelFragment()).addToBackStack(null).commit());
    }

    private void openLockSetup(String action) {
        startActivity(new Intent(requireContext(), PinScreenActivity.class).setAction(action));
    }
}
