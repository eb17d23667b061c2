/*
 * The activity is the SettingsView of an UpdateInfoPresenter. Its two buttons forward their clicks
 * to the presenter, and the view calls it makes are carried out here, either by opening an address
 * or by signing out and closing. Both addresses go through one helper.
 */
package com.server.auditor.ssh.client.navigation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.changepassword.LogoutHelper
import com.server.auditor.ssh.client.presenters.UpdateInfoPresenter
import com.server.auditor.ssh.client.view.SettingsView
import moxy.MvpAppCompatActivity
import moxy.ktx.moxyPresenter

/**
 * Tells that this version of the app is too old for the account's server (sync result 490):
 * Install opens the app's store page (or the website without Google Play), Logout signs out.
 */
class UpdateInfoActivity : MvpAppCompatActivity(), SettingsView {

    /**
     * Moxy's delegate creates the presenter and keeps it across configuration changes rather than
     * building a new one with each activity.
     */
    private val presenter by moxyPresenter { UpdateInfoPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.update_info_layout)
    }

    override fun initView() {
        findViewById<android.view.View>(R.id.install_update_button).setOnClickListener { presenter.onInstallUpdateButtonClicked() }
        findViewById<android.view.View>(R.id.logout_button).setOnClickListener { presenter.onLogoutButtonClicked() }
    }

    override fun openGooglePlayForUpdating() {
        open("market://details?id=$packageName")
    }

    override fun openAndroidWebsite() {
        open(getString(R.string.update_website_link))
    }

    /**
     * If no app can handle the address, as with a market link on a device without a store app, the
     * address is shown in a long toast instead of the exception ending the activity.
     */
    private fun open(address: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(address)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(this, address, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Finishing after the sign-out closes this screen, so it does not stay open for the signed-out
     * account.
     */
    override fun onClickLogout() {
        LogoutHelper.logout(this)
        finish()
    }
}
