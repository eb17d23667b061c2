/*
 * Fragment for the landing screen of a team trial flow. It shows an intro pager with a dot
 * indicator, a tablet feature list and one action button whose label, icon and handler depend on
 * whether the host group already exists. A Moxy presenter built from the navigation arguments
 * drives it through the TeamTrialFlowView callbacks. Each callback defers its UI work with
 * launchWhenResumed, so navigation, activity results and browser launches run only while the
 * fragment is resumed. The flow ends either by navigating to a later screen or by finishing the
 * host activity with a result.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.button.MaterialButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.server.auditor.ssh.client.BuildConfig
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialFlowView
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialLandingPresenter
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class CreateTeamTrialLanding : MvpAppCompatFragment(R.layout.create_team_trial_landing), TeamTrialFlowView {

    private val argsLazy by navArgs<CreateTeamTrialArgs>()
    /**
     * The factory reads the navigation arguments, so the presenter gets the sharing group id,
     * group name key and sharing key passed to this destination.
     */
    private val presenterDelegate = moxyPresenter {
        CreateTeamTrialLandingPresenter(
            argsLazy.sharingGroupId,
            argsLazy.groupNameKey,
            argsLazy.sharingKey
        )
    }
    private val presenter: CreateTeamTrialLandingPresenter by presenterDelegate

    private lateinit var backPressedCallback: OnBackPressedCallback

    /**
     * Starts its own coroutine. It is called from inside initView's coroutine, so both wait for
     * the resumed state before finding views.
     */
    private fun initViewPager() = lifecycleScope.launchWhenResumed {
        val viewPager: ViewPager2 = requireView().findViewById(R.id.main_pager)
        viewPager.apply {
            adapter = IntroPagerAdapter()
            // Keeps up to three pages on each side attached. Together with disabled clipping, this
            // lets neighbouring cards draw outside the pager's padding.
            offscreenPageLimit = 3
            clipChildren = false
            clipToPadding = false
            // Offset each page so that the neighbouring cards stay visible
            setPageTransformer { page, position ->
                val cardView: View? = view?.findViewById(R.id.card_view)
                cardView?.let {
                    // Position is the page's offset from the current page: 0 for the current one,
                    // 1 for the next. With a page width of 400 and a card width of 320, the next
                    // page shifts by -80, pulling its card into view beside the current one.
                    page.translationX = -position * (page.width - cardView.measuredWidth)
                }
            }
        }
        val indicator: TabLayout = requireView().findViewById(R.id.dot_indicator)
        // The empty configure block leaves the tabs without text, giving one dot per page. With
        // autoRefresh true, the dots follow adapter changes.
        TabLayoutMediator(indicator, viewPager, true) { _, _ -> }.attach()
        val tabletRecycler: RecyclerView = requireView().findViewById(R.id.tablet_recycler)
        tabletRecycler.adapter = TabletFeatureAdapter()
        tabletRecycler.layoutManager = LinearLayoutManager(tabletRecycler.context)
    }

    override fun navigateToCreateNewGroupScreen(
        sharingType: String,
        sharingGroupId: Long,
        isExistingGroupForHost: Boolean
    ) {
        // Runs once the fragment is resumed, so a call that arrives while it is stopped navigates
        // only after it comes back.
        lifecycleScope.launchWhenResumed {
            val direction = CreateTeamTrialDirections
                .actionCreateTeamTrialLandingToCreateTeamTrialNewGroup(
                    sharingType,
                    sharingGroupId,
                    isExistingGroupForHost
                )

            findNavController().navigate(direction)
        }
    }

    override fun navigateToCompanyDetailsScreen(
        sharingType: String,
        sharingGroupId: Long,
        sharedGroupName: String,
        isExistingGroupForHost: Boolean
    ) {
        lifecycleScope.launchWhenResumed {
            val direction = CreateTeamTrialDirections
                .actionCreateTeamTrialLandingToCreateTeamTrialCompanyDetails(
                    sharingType,
                    sharingGroupId,
                    sharedGroupName,
                    isExistingGroupForHost
                )

            findNavController().navigate(direction)
        }
    }

    override fun finishWithSuccess(groupIdForUpdate: Long) {
        lifecycleScope.launchWhenResumed {
            val intent = Intent().apply {
                putExtra("groupIdForUpdate", groupIdForUpdate)
            }
            // The caller receives result code 1002 with the group id under the groupIdForUpdate
            // extra.
            requireActivity().setResult(1002, intent)
            requireActivity().finish()
        }
    }

    override fun navigateToChooseGroupScreen(
        sharingType: String,
        sharingGroupId: Long,
        sharedGroupName: String,
        isExistingGroupForHost: Boolean
    ) {
        lifecycleScope.launchWhenResumed {
            val direction = CreateTeamTrialDirections
                .actionCreateTeamTrialLandingToCreateTeamTrialChooseGroup(
                    sharingType,
                    sharingGroupId,
                    sharedGroupName,
                    isExistingGroupForHost
                )
            findNavController().navigate(direction)
        }
    }

    override fun finishFlow() {
        lifecycleScope.launchWhenResumed {
            // Finishes the flow without a result payload. The back arrow in the layout calls this
            // directly, while the system back goes through the presenter.
            requireActivity().setResult(
                Activity.RESULT_CANCELED
            )
            requireActivity().finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering with this fragment as lifecycle owner ties the callback to its lifecycle.
        // While enabled, it takes system back presses away from the default handling, and the
        // presenter decides what back means at each step.
        backPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackPressed()
        }.apply {
            isEnabled = true
        }
    }

    override fun onDestroy() {
        backPressedCallback.remove()
        super.onDestroy()
    }

    override fun initView(isExistingGroupForHost: Boolean) {
        lifecycleScope.launchWhenResumed {
            initViewPager()

            if (isExistingGroupForHost) {
                requireView().findViewById<MaterialButton>(R.id.share_group).apply {
                    text = getString(R.string.ttvs_onboarding_screen_create_a_team_button)
                    // Clears any icon the layout may define, so only the text shows in this
                    // branch.
                    setIcon(null)
                    setOnClickListener {
                        presenter.onCreateTeamButtonClicked()
                    }
                }
            } else {
                requireView().findViewById<MaterialButton>(R.id.share_group).apply {
                    text = getString(R.string.team_trial_expired_switch_to_termius_for_teams_button)
                    icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_link)
                    // Places the link icon after the text, marking that this button leads out to a
                    // web page.
                    iconGravity = MaterialButton.ICON_GRAVITY_TEXT_END
                    setOnClickListener {
                        presenter.onSwitchToTeamsButtonClicked()
                    }
                }
            }

            requireView().findViewById<AppCompatImageView>(R.id.back_button).apply {
                setOnClickListener {
                    finishFlow()
                }
            }
        }
    }

    override fun openAccountManagement(teamOwnerEmail: String) {
        lifecycleScope.launchWhenResumed {
            // Fills the format string with the account management base and the team owner's email
            // to build the page URI.
            val uriString = getString(R.string.billing_address_with_email, BuildConfig.ACCOUNT_MANAGEMENT, teamOwnerEmail)
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(uriString)

            // resolveActivity returns null when no installed app handles ACTION_VIEW for this URI.
            // In that case the URI is shown as text in a dialog instead of starting an activity,
            // which would otherwise fail.
            if (intent.resolveActivity(requireActivity().packageManager) != null) {
                startActivity(intent)
            } else {
                val alertDialogBuilder = AlertDialog.Builder(requireContext()).apply {
                    setTitle(R.string.message_could_not_open_browser)
                    setMessage(uriString)
                    setPositiveButton(android.R.string.ok, null)
                }

                alertDialogBuilder.show()
            }
        }
    }
}
