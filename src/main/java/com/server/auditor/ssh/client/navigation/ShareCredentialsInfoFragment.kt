/*
 * Shows the credentials-sharing info screen, passes share-button clicks to a Moxy presenter, and
 * navigates to the success screen when startSharingProcess is called. initView sets the toolbar
 * title, the HTML item text and the click listener. startSharingProcess forwards the navigation
 * arguments to the next destination. Both callbacks postpone their work until the fragment is at
 * least STARTED.
 */
package com.server.auditor.ssh.client.navigation

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.sharing.SharingProcessView
import com.server.auditor.ssh.client.presenters.sharing.ShareCredentialsPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class ShareCredentialsInfoFragment : MvpAppCompatFragment(R.layout.fragment_share_credentials_info), SharingProcessView {

    /**
     * Supplies the group name, hosts count and group id, which are forwarded unchanged to the
     * success destination.
     */
    private val args: GroupSharingArgs by navArgs()

    private val presenter: ShareCredentialsPresenter by moxyPresenter { ShareCredentialsPresenter() }

    override fun initView() {
        lifecycleScope.launchWhenStarted {
            val activity = requireActivity()
            // The toolbar title is set only when the host is CredentialsSharingActivity; any other
            // host keeps its own title.
            if (activity is CredentialsSharingActivity) {
                activity.setToolbarTitle(getString(R.string.credentials_sharing_share_toolbar_title))
            }

            val textWithHtml = getString(R.string.credentials_sharing_share_credentials_item_3)
            // Legacy mode renders the markup in the string resource as styled spans instead of
            // showing the tags as literal text.
            val htmlTextSpanned = HtmlCompat.fromHtml(textWithHtml, HtmlCompat.FROM_HTML_MODE_LEGACY)
            requireView().findViewById<AppCompatTextView>(R.id.text_item_3).text = htmlTextSpanned
            requireView().findViewById<MaterialButton>(R.id.share_button).setOnClickListener {
                presenter.onShareButtonClicked()
            }
        }
    }

    override fun startSharingProcess() {
        // navigate waits until the fragment is STARTED; if it is stopped, the block suspends and
        // runs once the fragment restarts.
        lifecycleScope.launchWhenStarted {
            findNavController().navigate(
                CredentialsSharingDirections.actionToSuccessCredentialsSharing(
                    args.groupName,
                    args.hostsCount,
                    args.groupId
                )
            )
        }
    }
}
