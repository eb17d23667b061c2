/*
 * Holds the span helper the new-encryption screens use to style one phrase inside a longer
 * message.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto;

import android.text.SpannableStringBuilder;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class SpannableUtilsKt {
    // Applies every given span to the first occurrence of target, if any.
    public static final SpannableStringBuilder applySpans(SpannableStringBuilder spannableStringBuilder, String target, Object... what) {
        Intrinsics.checkNotNullParameter(spannableStringBuilder, "<this>");
        Intrinsics.checkNotNullParameter(target, "target");
        Intrinsics.checkNotNullParameter(what, "what");
        // The search is case-sensitive and starts at 0; for "Tap here now" and target "here" it
        // returns 4, so each span covers 4 to 8.
        int index = StringsKt.indexOf(spannableStringBuilder, target, 0, false);
        if (index > -1) {
            for (Object obj : what) {
                // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge later is
                // not added to the span.
                spannableStringBuilder.setSpan(obj, index, target.length() + index, 33);
            }
        }
        return spannableStringBuilder;
    }
}
