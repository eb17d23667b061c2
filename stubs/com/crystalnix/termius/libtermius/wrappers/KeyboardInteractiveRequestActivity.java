// Stands in for the maker's libtermius KeyboardInteractiveRequestActivity: the prompt a keyboard-interactive SSH login shows.
package com.crystalnix.termius.libtermius.wrappers;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class KeyboardInteractiveRequestActivity extends Activity {

    public static volatile boolean sIsOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(com.server.auditor.ssh.client.R.string.keyboard_interactive_title);
        setContentView(title);
        sIsOpened = true;
    }

    @Override
    protected void onDestroy() {
        sIsOpened = false;
        super.onDestroy();
    }
}
