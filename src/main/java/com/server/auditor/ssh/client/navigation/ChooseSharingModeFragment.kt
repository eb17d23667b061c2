/*
 * Shows the screen where the user picks how a group's credentials are shared, acting as the view
 * side of a Moxy presenter. The group id, name and host count come from the navigation arguments.
 * They build the presenter and are passed on to each follow-up screen. The presenter calls
 * initView to bind the texts and click handlers, calls the show methods to navigate, and calls
 * finishFlow to close the activity. Back presses go to the presenter instead of the default
 * handling.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgsLazy
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.CommonSharingArgs
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.presenters.sharing.ChooseSharingModePresenter
import com.server.auditor.ssh.client.sharing.SharingFlowView
import java.text.MessageFormat
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class ChooseSharingModeFragment : MvpAppCompatFragment(R.layout.fragment_choose_sharing_mode), SharingFlowView
{
	// Parsed lazily on first access, so reading it throws IllegalStateException if the fragment
	// has no arguments.
	private val args by NavArgsLazy(CommonSharingArgs::class, ChooseSharingModeArgsProvider(this))
	// Created once by moxyPresenter. Because it reads args, the arguments bundle must already be
	// set when the presenter is first needed.
	private val presenter by moxyPresenter{
		val groupId = args.groupId
		val groupName = args.groupName
		val hostsCount = args.hostsCount
		ChooseSharingModePresenter(groupId, groupName, hostsCount)
	}
	private lateinit var onBackPressedCallback: OnBackPressedCallback
	override fun initView(groupName: String, hostsCount: Int)
	{
		// launchWhenStarted waits until the lifecycle reaches STARTED, so the activity and view
		// exist before they are used.
		lifecycleScope.launchWhenStarted{
			with(requireActivity())
			{
				if (this is CredentialsSharingActivity)
				{
					setToolbarTitle(this@ChooseSharingModeFragment.getString(R.string.credentials_sharing_choose_mode_toolbar_title))
				}
			}
			with(view!!)
			{
				findViewById<AppCompatTextView>(R.id.group_name).text = groupName
				// hosts_plurals is a MessageFormat pattern, and the host count is put into its
				// placeholder.
				val hostsText = MessageFormat.format(getString(R.string.hosts_plurals), hostsCount)
				findViewById<AppCompatTextView>(R.id.hosts_count).text = hostsText
				val doNotShareLayout = findViewById<ConstraintLayout>(R.id.do_not_share_layout)
				// Each layout's click is only reported to the presenter, which decides which show
				// method or finishFlow to call.
				doNotShareLayout.setOnClickListener { presenter.onDoNotShareClicked() }
				val shareLayout = findViewById<ConstraintLayout>(R.id.share_layout)
				shareLayout.setOnClickListener { presenter.onShareClicked() }
				val multikeyLayout = findViewById<ConstraintLayout>(R.id.multikey_layout)
				multikeyLayout.setOnClickListener { presenter.onMultikeyClicked() }
			}
		}
	}
	override fun showDoNotShareCredentialsInfoScreen()
	{
		lifecycleScope.launchWhenStarted {
			// All three destination screens get the same group name, host count and group id that
			// this screen received.
			val directions = ChooseSharingModeDirections.actionChooseSharingModeToDoNotShareCredentialsInfo(
				args.groupName,
				args.hostsCount,
				args.groupId)
			findNavController().navigate(directions)
		}
	}

	override fun showMultikeyInfoScreen()
	{
		lifecycleScope.launchWhenStarted {
			val action = ChooseSharingModeDirections.actionChooseSharingModeToMultikeyInfo(
				args.groupName,
				args.hostsCount,
				args.groupId)
			findNavController().navigate(action)
		}
	}
	override fun onCreate(savedInstanceState: Bundle?)
	{
		super.onCreate(savedInstanceState)
		// The callback is bound to this fragment's lifecycle, so it only takes back presses while
		// the fragment is alive.
		onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this)
		{
			presenter.onBackPressed()
		}
		onBackPressedCallback.isEnabled = true
	}

	override fun showShareCredentialsInfoScreen()
	{
		lifecycleScope.launchWhenStarted {
			val action = ChooseSharingModeDirections.actionChooseSharingModeToShareCredentialsInfo(
				args.groupName,
				args.hostsCount,
				args.groupId)
			findNavController().navigate(action)
		}
	}

	override fun finishFlow()
	{
		lifecycleScope.launchWhenStarted {
			requireActivity().apply {
				// RESULT_CANCELED is set before finish so the calling activity gets it with the
				// closing result.
				setResult(Activity.RESULT_CANCELED)
				finish()
			}
		}
	}
}
