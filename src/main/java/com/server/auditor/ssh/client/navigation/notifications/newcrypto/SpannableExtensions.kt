package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.text.SpannableStringBuilder

/**
 * The Kotlin form of SpannableUtilsKt.applySpans: every span over the first occurrence of the
 * target.
 */
fun SpannableStringBuilder.applySpans(target: String, vararg what: Any): SpannableStringBuilder =
    SpannableUtilsKt.applySpans(this, target, *what)
