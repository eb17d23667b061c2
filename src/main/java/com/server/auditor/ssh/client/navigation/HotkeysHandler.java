package com.server.auditor.ssh.client.navigation;

import android.view.KeyEvent;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.AppEventBus;

/**
 * The main screen's hardware-keyboard hotkeys (Ctrl+Shift held): 1-9 open the drawer's sections,
 * D toggles the drawer, N opens Quick Connect, P the account. Each one shows its name in a toast.
 */
public class HotkeysHandler {

    public interface Actions {
        String navigateToSection(int position);

        String getStringById(int id);

        String showUserProfile();

        boolean toggleDrawer();

        void openQuickConnect();
    }

    public boolean handle(Actions actions, KeyEvent event) {
        int keyCode = event.getKeyCode();
        String message;
        if (keyCode >= KeyEvent.KEYCODE_1 && keyCode <= KeyEvent.KEYCODE_9) {
            message = actions.navigateToSection(keyCode - KeyEvent.KEYCODE_1);
            if (message == null) {
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_D) {
            actions.toggleDrawer();
            message = "";
        } else if (keyCode == KeyEvent.KEYCODE_N) {
            actions.openQuickConnect();
            message = actions.getStringById(R.string.quick_connect_title);
        } else if (keyCode == KeyEvent.KEYCODE_P) {
            message = actions.showUserProfile();
        } else {
            return false;
        }
        if (message != null && !message.isEmpty()) {
            AppEventBus.getInstance().post(new SshNavigationDrawerActivity.HotkeysToastEvent(message));
        }
        return true;
    }
}
