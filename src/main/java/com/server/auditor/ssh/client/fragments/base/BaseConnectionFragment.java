package com.server.auditor.ssh.client.fragments.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;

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

    /**
     * The trimmed text of the form's field with that id.
     */
    protected static String text(View form, int fieldId) {
        return ((EditText) form.findViewById(fieldId)).getText().toString().trim();
    }

    /**
     * False, with the required-field message on the field, when the field is empty.
     */
    protected boolean isFilled(View form, int fieldId) {
        if (text(form, fieldId).isEmpty()) {
            ((EditText) form.findViewById(fieldId)).setError(getString(R.string.required_field));
            return false;
        }
        return true;
    }
}
