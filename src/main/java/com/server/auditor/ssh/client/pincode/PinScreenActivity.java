package com.server.auditor.ssh.client.pincode;

import com.server.auditor.ssh.client.PlainScreenActivity;
import com.server.auditor.ssh.client.R;

/**
 * The PIN screen in its plainest form: it opens and shows its title. Leaving it confirms nothing
 * (the result stays cancelled).
 */
public class PinScreenActivity extends PlainScreenActivity {

    @Override
    protected int getTitleResId() {
        return R.string.pin_screen_title;
    }
}
