package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import com.server.auditor.ssh.client.PlainScreenActivity
import com.server.auditor.ssh.client.R

/**
 * Asks the user to set up two-factor authentication, as the team's policy requires before sync.
 */
class RequireTwoFactorAuthActivity : PlainScreenActivity() {

    override fun getTitleResId(): Int = R.string.two_factor_title

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        shown = true
    }

    override fun onDestroy() {
        shown = false
        super.onDestroy()
    }

    companion object {
        const val resultCodeTwoFactorEnabled = android.app.Activity.RESULT_FIRST_USER + 1
        const val resultCodeTwoFactorDisabled = android.app.Activity.RESULT_FIRST_USER + 2

        @Volatile
        private var shown = false

        fun isShown(): Boolean = shown
    }
}
