package com.server.auditor.ssh.client.navigation

/**
 * The colours (resolved ARGB values) the plan chooser shows for its current slide.
 */
data class PlanColors(
    val headerBackgroundColor: Int,
    val shadowColor: Int,
    val titleColor: Int,
    val contentBackgroundColor: Int,
    val bottomBackgroundColor: Int,
    val bottomShadowColor: Int
)
