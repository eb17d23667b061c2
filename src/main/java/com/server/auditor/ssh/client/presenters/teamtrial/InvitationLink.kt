package com.server.auditor.ssh.client.presenters.teamtrial

import android.content.ClipData
import android.content.ClipboardManager
import com.server.auditor.ssh.client.BuildConfig
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication

/**
 * Puts the link that invites colleagues to the signed-in owner's team (on the account page) on
 * the clipboard.
 */
internal fun copyInvitationLink() {
    val context = TermiusApplication.getTermiusAppContext()
    val link = context.getString(R.string.team_invitation_link, BuildConfig.ACCOUNT_MANAGEMENT,
        AppSettings.getInstance().apiKey?.username.orEmpty())
    context.getSystemService(ClipboardManager::class.java)
        .setPrimaryClip(ClipData.newPlainText(context.getString(R.string.team_invitation_link_label), link))
}
