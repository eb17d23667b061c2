/*
 * A base screen that sets the titled layout, shows the subclass's title resource both as the
 * window title and in the layout's own title view, and lets subclasses append buttons to the items
 * container. addButton relies on onCreate having run, because the container is only looked up
 * there.
 */
package com.server.auditor.ssh.client;

import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen in its plainest form: the app theme, its title, and the buttons a subclass adds.
 */
public abstract class PlainScreenActivity extends SshBaseFragmentActivity {

    private LinearLayout items;

    protected abstract int getTitleResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titled_screen_layout);
        setTitle(getTitleResId());
        ((TextView) findViewById(R.id.screen_title)).setText(getTitleResId());
        items = findViewById(R.id.screen_items);
    }

    /**
     * Buttons stack in the order they are added, and the button is returned so the caller can
     * change it further.
     */
    protected final Button addButton(int textResId, Runnable onClick) {
        Button button = new Button(this);
        button.setText(textResId);
        button.setOnClickListener(v -> onClick.run());
        items.addView(button);
        return button;
    }
}
