/*
 * Shows the screen stating that multikey is unavailable, and offers a learn-more link. initView
 * sets the toolbar title and sends learn-more taps to MultikeyUnavailablePresenter. The
 * showLearnMoreScreen callback opens the link in an app that can view it, or shows the address in
 * a dialog when none can.
 */
package com.server.auditor.ssh.client.navigation

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.presenters.sharing.MultikeyUnavailablePresenter
import com.server.auditor.ssh.client.sharing.LearnMoreView
import androidx.lifecycle.lifecycleScope
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class MultikeyUnavailableInfoFragment : MvpAppCompatFragment(R.layout.fragment_multikey_unavailable_info), LearnMoreView {
    private val presenter: MultikeyUnavailablePresenter by moxyPresenter {
        MultikeyUnavailablePresenter()
    }

    override fun showLearnMoreScreen() {
        lifecycleScope.launchWhenCreated {
            val intent = Intent(Intent.ACTION_VIEW)
            // The address comes from a string resource and is parsed into a URI for an ACTION_VIEW
            // intent.
            intent.data = Uri.parse(getString(R.string.credentials_sharing_link_learn_more_multikey))
            // With no app to open it, the address is shown instead.
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
            } else {
                // The OK button has no listener, so it only closes the dialog.
                AlertDialog.Builder(requireActivity()).setTitle(R.string.message_could_not_open_browser)
                    .setMessage(intent.data.toString()).setPositiveButton(android.R.string.ok, null).show()
            }
        }
    }

    override fun initView() {
        lifecycleScope.launchWhenCreated {
            requireActivity().apply {
                // The title is set only inside CredentialsSharingActivity.
                if (this is CredentialsSharingActivity) {
                    setToolbarTitle(this@MultikeyUnavailableInfoFragment.getString(R.string.credentials_sharing_multikey_unavailable_toolbar_title))
                }
            }
            // The non-null assertion throws if the view or the button is missing.
            view?.findViewById<MaterialButton>(R.id.learn_more_button)!!.setOnClickListener {
                presenter.onLearnMoreButtonClicked()
            }
        }
    }
}
