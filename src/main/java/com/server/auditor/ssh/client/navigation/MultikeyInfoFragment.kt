/*
 * Shows the multikey information screen of credentials sharing and routes the user onward from it.
 * initView sets the toolbar title, fills the description text and sends share-button taps to
 * UseMultikeyPresenter. The view callbacks then either open the multikey-unavailable screen, open
 * the success screen with this screen's navigation arguments, or start sharing through
 * SharingProcessor, which gets this fragment as its view. Every callback runs inside
 * launchWhenCreated, so it waits until the fragment's lifecycle reaches CREATED.
 */
package com.server.auditor.ssh.client.navigation

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.sharing.SharingStartView
import com.server.auditor.ssh.client.interactors.sharing.SharingProcessor
import com.server.auditor.ssh.client.presenters.sharing.UseMultikeyPresenter
import com.server.auditor.ssh.client.repositories.team.TeamRepository
import kotlinx.coroutines.Dispatchers
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class MultikeyInfoFragment : MvpAppCompatFragment(R.layout.fragment_multikey_info), SharingStartView,
    SharingProcessor.View {

    private val args: MultikeyInfoArgs by navArgs()

    private val presenter: UseMultikeyPresenter by moxyPresenter {
        UseMultikeyPresenter()
    }

    /**
     * Built when the fragment is constructed, with a TeamRepository over the app's insensitive
     * key-value store that uses Dispatchers.IO.
     */
    private val sharingProcessor = SharingProcessor(
        TeamRepository(
            AppSettings.getInstance().getInsensitiveKeyValueRepository(),
            Dispatchers.IO
        ),
        this
    )

    /**
     * Converts the HTML string resource in legacy mode into styled text, then shrinks the SSH
     * phrase to 90% of the normal size; if that phrase does not occur in the text, no span is
     * added.
     */
    private fun buildDescriptionText(): SpannableStringBuilder {
        val mkText = getString(R.string.credentials_sharing_use_multikey_item_4)
        val descriptionText = SpannableStringBuilder(HtmlCompat.fromHtml(mkText, HtmlCompat.FROM_HTML_MODE_LEGACY))
        val sshText = getString(R.string.credentials_sharing_use_multikey_item_4_ssh)
        descriptionText.applySpans(sshText, RelativeSizeSpan(0.9f))
        return descriptionText
    }

    // Applies every given span to the first occurrence of target, if any.
    fun SpannableStringBuilder.applySpans(
        target: String,
        vararg what: Any
    ): SpannableStringBuilder {
        // For example, a target found at index 10 with length 3 gives each span the range 10 to
        // 13; with exclusive-exclusive spans, text inserted at either edge later is not styled.
        val start = indexOf(target)
        if (start > -1) {
            for (span in what) {
                setSpan(
                    span, start, start + target.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return this
    }

    override fun initView() {
        lifecycleScope.launchWhenCreated {
            requireActivity().apply {
                // The title is set only when the host is CredentialsSharingActivity; any other
                // host keeps its toolbar unchanged.
                if (this is CredentialsSharingActivity) {
                    setToolbarTitle(this@MultikeyInfoFragment.getString(R.string.credentials_sharing_multikey_toolbar_title))
                }
            }
            // The non-null assertions throw if the view or either widget is missing.
            view?.findViewById<AppCompatTextView>(R.id.text_item_4)!!.text = buildDescriptionText()
            view?.findViewById<MaterialButton>(R.id.share_button)!!.setOnClickListener {
                presenter.onShareButtonClicked()
            }
        }
    }

    override fun onShowPromotionScreen() {
        lifecycleScope.launchWhenCreated {
            val action = MultikeyInfoDirections.actionMultikeyInfoToMultikeyUnavailable()
            findNavController().navigate(action)
        }
    }

    override fun onSkipPromotionScreen() {
        lifecycleScope.launchWhenCreated {
            // Passes on the group name, host count and group id unchanged from this screen's
            // arguments.
            val action = MultikeyInfoDirections.actionMultikeyInfoToSuccessCredentialsSharing(
                args.groupName,
                args.hostsCount,
                args.groupId
            )
            findNavController().navigate(action)
        }
    }

    override fun startSharingProcess() {
        lifecycleScope.launchWhenCreated {
            // lifecycleScope cancels this coroutine when the fragment's lifecycle is destroyed.
            sharingProcessor.startSharing()
        }
    }

    companion object
}
