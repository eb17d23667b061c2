/*
 * The wizard's logic is a NewCryptoViewModel obtained through ViewModelProvider, so the same
 * instance and its screen stack outlive a recreated activity. The activity is only the MainView:
 * it puts the chosen fragment into the container and passes back presses to the logic instead of
 * closing. The MainView's finish is met by Activity.finish.
 */
package com.server.auditor.ssh.client.navigation.notifications.newcrypto

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.navigation.TransparentStatusBarActivity

/**
 * Hosts the new-encryption wizard: shows each of its screens in turn; back goes to the screen
 * before, or leaves.
 */
class NewCryptoActivity : TransparentStatusBarActivity(), NewCryptoCheckingSetupPresenter.MainView {

    private lateinit var presenter: NewCryptoCheckingSetupPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_crypto_activity_layout)
        // The ViewModel must be set before the back callback and onMainViewCreated use it, and the
        // layout is set first so the container exists when the first screen is shown.
        presenter = ViewModelProvider(this).get(NewCryptoViewModel::class.java)
        onBackPressedDispatcher.addCallback(this) { presenter.onBackPressed() }
        presenter.onMainViewCreated(this)
    }

    /**
     * Each screen must be a Fragment, or the cast throws. commitAllowingStateLoss lets a screen
     * change that arrives after the state was saved go through without an exception.
     */
    override fun showScreen(screen: NewCryptoCheckingSetupPresenter.ScreenView) {
        supportFragmentManager.beginTransaction()
            .replace(R.id.new_crypto_container, screen as Fragment)
            .commitAllowingStateLoss()
    }

    /**
     * Detaching and attaching the shown fragment rebuilds its view, so its onViewCreated runs
     * again.
     */
    override fun refresh() {
        supportFragmentManager.findFragmentById(R.id.new_crypto_container)?.let {
            supportFragmentManager.beginTransaction().detach(it).attach(it).commitAllowingStateLoss()
        }
    }

    override fun openNewEncryptionLink() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.new_crypto_learn_more_link)))
        // With no app to open the link, the click does nothing.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }
}
