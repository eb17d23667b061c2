/*
 * Shows a credentials-sharing notice screen and implements the CredentialsSharingStartView
 * callbacks for a Moxy presenter. initView fills the screen and routes the share button click to
 * the presenter. startSharingProcess then moves to the success screen, passing on the navigation
 * arguments this fragment received.
 */
package com.server.auditor.ssh.client.navigation

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.sharing.CredentialsSharingStartView
import com.server.auditor.ssh.client.presenters.sharing.DoNotShareCredentialsPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class DoNotShareCredentialsInfoFragment : MvpAppCompatFragment(
    R.layout.fragment_do_not_share_credentials_info
), CredentialsSharingStartView {

    /**
     * Navigation arguments are read lazily, and groupName, hostsCount and groupId are forwarded
     * unchanged.
     */
    private val args by navArgs<DoNotShareCredentialsInfoFragmentArgs>()

    private val presenter: DoNotShareCredentialsPresenter by moxyPresenter {
        DoNotShareCredentialsPresenter()
    }

    override fun initView() {
        // launchWhenStarted defers this work until the fragment is at least STARTED, so view and
        // activity are available.
        lifecycleScope.launchWhenStarted {
            (requireActivity() as? CredentialsSharingActivity)?.setToolbarTitle(
                getString(R.string.credentials_sharing_do_not_share_toolbar_title)
            )

            val descriptionItemThree = getString(R.string.credentials_sharing_do_not_share_credentials_item_3)
            // The string resource carries HTML markup that legacy mode renders as styled text.
            val formattedDescriptionItemThree = HtmlCompat.fromHtml(descriptionItemThree, HtmlCompat.FROM_HTML_MODE_LEGACY)
            // The !! throws if the view is gone or the id is missing from the layout.
            view?.findViewById<AppCompatTextView>(R.id.text_item_3)!!
                .text = formattedDescriptionItemThree

            view?.findViewById<MaterialButton>(R.id.share_button)!!
                .setOnClickListener { presenter.onShareButtonClicked() }
        }
    }

    override fun startSharingProcess() {
        lifecycleScope.launchWhenStarted {
            // The navigation also waits for STARTED, so it is not attempted while the fragment is
            // stopped.
            findNavController().navigate(
                DoNotShareCredentialsInfoFragmentDirections.actionDoNotShareCredentialsInfoToSuccessCredentialsSharing(
                    args.groupName,
                    args.hostsCount,
                    args.groupId
                )
            )
        }
    }
}
