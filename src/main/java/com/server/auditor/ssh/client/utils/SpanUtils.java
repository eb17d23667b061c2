package com.server.auditor.ssh.client.utils;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import java.util.Locale;

/**
 * Highlights search text in list rows.
 */
public final class SpanUtils {

    private SpanUtils() {
    }

    /**
     * Sets every occurrence of each non-empty search word in the text bold (case ignored) and
     * returns the same builder.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(String[] searchSequence, SpannableStringBuilder builder) {
        String text = builder.toString().toLowerCase(Locale.ENGLISH);
        for (String word : searchSequence) {
            if (word == null || word.isEmpty()) {
                continue;
            }
            String match = word.toLowerCase(Locale.ENGLISH);
            for (int start = text.indexOf(match); start >= 0; start = text.indexOf(match, start + match.length())) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, start + match.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
