package com.server.auditor.ssh.client.fragments.base;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the screens shown in the main screen's content frame.
 */
public abstract class BaseConnectionFragment extends Fragment {

    protected View wrapContentView(View contentView) {
        return contentView;
    }
}
