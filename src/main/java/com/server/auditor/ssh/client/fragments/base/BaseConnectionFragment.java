package com.server.auditor.ssh.client.fragments.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Base of the screens shown in the main screen's content frame.
 */
public abstract class BaseConnectionFragment extends Fragment {

    /**
     * Puts the content into the scrolling container layout, below a top margin of the given
     * dimension.
     */
    protected View wrapInScrollContainer(View content, int containerLayoutRes, int topMarginRes) {
        ViewGroup container = (ViewGroup) LayoutInflater.from(content.getContext())
                .inflate(containerLayoutRes, null, false);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = getResources().getDimensionPixelSize(topMarginRes);
        container.addView(content, params);
        return container;
    }

    protected View wrapContentView(View contentView) {
        return contentView;
    }
}
