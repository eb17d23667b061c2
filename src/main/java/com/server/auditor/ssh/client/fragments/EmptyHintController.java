/*
 * Controls an empty-state hint shown under a search view, plus an optional text view that echoes
 * the current query. bind() must be called before updateVisibility(), because with no root view
 * every update is skipped, the query view included. The hint text comes from the resource set
 * through setHintResId, with a "+" drawn as a green plus icon, and the query text is colored for
 * the current color scheme with the query part in green.
 */
package com.server.auditor.ssh.client.fragments;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;

public class EmptyHintController {

    private final int defaultHintResId = R.string.empty_hint_search;

    private View rootView;
    private TextView hintView;
    private TextView queryView;
    private int hintResId;

    // Here you can bind views from hint layout to EmptyHintController
    public void bind(View rootView) {
        this.rootView = rootView;
        this.hintView = rootView.findViewById(R.id.empty_hint);
    }

    public void setHintResId(int hintResId) {
        this.hintResId = hintResId;
    }

    // Here you can set widget to display current search key
    public void setQueryView(TextView queryView) {
        this.queryView = queryView;
    }

    private void updateHints(boolean isSearchViewExpanded, String query) {
        // The hint is rebuilt only while the query is empty, which is also the only case in which
        // the root view is visible.
        if (hintView != null && TextUtils.isEmpty(query)) {
            SpannableString spanString = new SpannableString(hintView.getContext().getString(hintResId));
            // Only the first "+" is swapped for the icon; any later ones stay plain text.
            if (spanString.toString().contains("+")) {
                int start = spanString.toString().indexOf("+");
                spanString.setSpan(new ImageSpan(hintView.getContext(), R.drawable.ic_green_plus_small_padding, DynamicDrawableSpan.ALIGN_BASELINE), start, start + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            hintView.setText(spanString);
        }

        if (queryView != null) {
            if (!TextUtils.isEmpty(query) && isSearchViewExpanded) {
                queryView.setVisibility(View.VISIBLE);
                // The query is formatted into the same empty_hint_search string, so the highlight
                // indices below depend on where that string places its apostrophes.
                SpannableStringBuilder ssb = new SpannableStringBuilder(queryView.getContext().getString(R.string.empty_hint_search, query));

                // The query is highlighted from after the first apostrophe up to the last character
                int startQuerySpanIndex = ssb.toString().indexOf('\'') + 1;
                // The end index is exclusive, so for text such as Nothing for 'abc' the green span
                // covers abc and leaves out the closing character. If there is no apostrophe,
                // indexOf returns -1, so the span starts at 0.
                int endQuerySpanIndex = ssb.length() - 1;
                ForegroundColorSpan greenColorSpan = new ForegroundColorSpan(ContextCompat.getColor(queryView.getContext(), R.color.palette_green));

                // Color scheme 0 paints the whole text black and any other scheme paints it white;
                // the green span added afterwards overrides that color for the query.
                int textStyle = AppSettings.getInstance().getColorScheme() == 0 ?
                        ContextCompat.getColor(queryView.getContext(), R.color.palette_black) :
                        ContextCompat.getColor(queryView.getContext(), R.color.palette_white);

                ssb.setSpan(new ForegroundColorSpan(textStyle), 0, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                ssb.setSpan(greenColorSpan, startQuerySpanIndex, endQuerySpanIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                queryView.setText(ssb);
            } else {
                queryView.setVisibility(View.GONE);
            }
        }
    }

    public void updateVisibility(boolean isSearchViewExpanded, String query) {
        if (rootView != null) {
            // The root view is shown only when the search is expanded with no query, while the
            // query view is driven by the opposite condition in updateHints.
            if (isSearchViewExpanded && TextUtils.isEmpty(query)) {
                rootView.setVisibility(View.VISIBLE);
            } else {
                rootView.setVisibility(View.GONE);
            }
            updateHints(isSearchViewExpanded, query);
        }
    }

}
