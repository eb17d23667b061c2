/*
 * Shows the success screen at the end of the credentials sharing flow, as the SharingModeView for
 * SuccessSharingCredentialsPresenter, which is built from the sharing mode, group name and host
 * count in the navigation arguments. initView fills the group name, host count and toolbar, and
 * one of the three setUIFor methods sets the title and the mode tag. Each body runs in
 * launchWhenStarted, so views are touched only once the fragment is started. Back presses go to
 * the presenter, and closeFlow sets an activity result that carries groupId before finishing the
 * activity.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import com.server.auditor.ssh.client.CommonSharingArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.sharing.SharingModeView
import com.server.auditor.ssh.client.presenters.sharing.SuccessSharingCredentialsPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import java.text.MessageFormat

class SuccessCredentialsSharingFragment : MvpAppCompatFragment(R.layout.fragment_success_credentials_sharing), SharingModeView {

    /**
     * Both args classes are read from the same fragment arguments bundle.
     */
    private val args by navArgs<SuccessSharingArgs>()
    private val commonArgs by navArgs<CommonSharingArgs>()

    private val presenter by moxyPresenter {
        SuccessSharingCredentialsPresenter(
            args.sharingMode,
            commonArgs.groupName,
            commonArgs.hostsCount
        )
    }

    private lateinit var backPressedCallback: OnBackPressedCallback

    override fun setUIForNoSharedMode(groupName: String) {
        // launchWhenStarted suspends until the lifecycle is at least STARTED, so a call that comes
        // before then waits instead of failing in requireView.
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(R.id.success_title).text =
                getString(R.string.credentials_sharing_successful_title, groupName)
            // Only the no-shared mode hides the tag. The other two modes make it visible and
            // replace its text.
            requireView().findViewById<AppCompatTextView>(R.id.shared_mode_text).visibility = View.GONE
        }
    }

    override fun setUIForSharedMode(groupName: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(R.id.success_title).text =
                getString(R.string.credentials_sharing_successful_title, groupName)
            requireView().findViewById<AppCompatTextView>(R.id.shared_mode_text).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.shared_mode_text).text =
                getString(R.string.sharing_mode_tag_shared_credentials)

        }
    }

    override fun setUIForMultipleKeyMode(groupName: String) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(R.id.success_title).text =
                getString(R.string.credentials_sharing_successful_title, groupName)
            requireView().findViewById<AppCompatTextView>(R.id.shared_mode_text).visibility = View.VISIBLE
            requireView().findViewById<AppCompatTextView>(R.id.shared_mode_text).text =
                getString(R.string.sharing_mode_tag_multikey)
        }
    }

    override fun initView(groupName: String, count: Int) {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(R.id.group_name).text = groupName
            // count fills the placeholder of the hosts_plurals pattern, so the resource pattern
            // alone decides the wording for each count.
            val countString = MessageFormat.format(
                getString(R.string.hosts_plurals),
                count
            )
            requireView().findViewById<AppCompatTextView>(R.id.hosts_count).text =
                countString
            val activity = requireActivity()
            // The toolbar title and navigation icon change only when the host is
            // CredentialsSharingActivity; any other host skips this step.
            if (activity is CredentialsSharingActivity) {
                val title = getString(R.string.credentials_sharing_successful_toolbar_title)
                activity.setToolbarTitle(title)
                activity.hideNavigationIcon()
            }
        }
    }

    override fun closeFlow() {
        lifecycleScope.launchWhenStarted {
            // The result is first set to cancelled, so a sharingMode that matches none of the
            // three strings finishes with RESULT_CANCELED and no data.
            requireActivity().setResult(Activity.RESULT_CANCELED)
            val data = Intent().putExtra("groupId", args.groupId)
            // Each mode maps to its own result code with the groupId extra; for example,
            // "multikey" gives 1002.
            when (args.sharingMode) {
                "credentials_sharing" -> requireActivity().setResult(1000, data)
                "no_credentials_sharing" -> requireActivity().setResult(1001, data)
                "multikey" -> requireActivity().setResult(1002, data)
            }
            activity?.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Passing this as owner ties the callback to the fragment's lifecycle, so while the
        // fragment is started a back press goes to the presenter instead of the default back
        // handling.
        backPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }
        backPressedCallback.isEnabled = true
    }

    companion object
}
