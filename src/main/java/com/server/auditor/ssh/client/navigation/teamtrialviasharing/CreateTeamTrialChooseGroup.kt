/*
 * Lets the user name the shared group for a team trial started through sharing, acting as the Moxy
 * view for CreateTeamTrialChooseGroupPresenter. The presenter is built from the navigation
 * arguments and drives the screen through the view callbacks. Every callback that touches views or
 * navigation defers its work with launchWhenResumed, so it runs only once the fragment is resumed
 * and its view exists. User input flows back the other way: text edits, focus, back presses and
 * the continue button all feed the presenter. onCreate sets up the optional secure window flag and
 * the back handler, and onDestroy undoes both.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.button.MaterialButton
import com.rengwuxian.materialedittext.MaterialEditText
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.contracts.teamtrial.TeamTrialSetupView
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.SpannableUtilsKt.applySpans
import com.server.auditor.ssh.client.presenters.teamtrial.CreateTeamTrialChooseGroupPresenter
import com.server.auditor.ssh.client.repositories.team.TeamTrialGroupParams
import com.server.auditor.ssh.client.utils.PasswordMasker
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class CreateTeamTrialChooseGroup : MvpAppCompatFragment(R.layout.create_team_trial_choose_group),
    TeamTrialSetupView {
    private val args by navArgs<CreateTeamTrialChooseGroupArgs>()

    /**
     * The factory lambda reads args, so the presenter can only be created once the fragment has
     * its navigation arguments; it receives all four of them unchanged.
     */
    private val presenter by moxyPresenter {
        CreateTeamTrialChooseGroupPresenter(
            args.sharingKey,
            args.sharingGroupId,
            args.groupNameKey,
            args.isExistingGroupForHost
        )
    }

    /**
     * Assigned in onCreate and removed in onDestroy; touching it before onCreate throws because it
     * is lateinit.
     */
    private lateinit var onBackPressedCallback: OnBackPressedCallback

    override fun navigateToCompanyDetailsScreen(
        sharingType: String,
        sharingGroupId: Long,
        groupName: String,
        isExistingGroupForHost: Boolean
    ) {
        // Navigation waits until the fragment is resumed. A call made while paused is queued
        // rather than run against a stopped fragment.
        lifecycleScope.launchWhenResumed {
            findNavController().navigate(
                CreateTeamTrialChooseGroupDirections
                    .actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails(
                        sharingType,
                        sharingGroupId,
                        groupName,
                        isExistingGroupForHost
                    )
            )
        }
    }

    override fun formattingSubtitle() {
        lifecycleScope.launchWhenResumed {
            // The full note is built as a spannable so that the all-hosts part can carry its own
            // style.
            val spannable = SpannableStringBuilder(
                getString(R.string.create_team_promo_screen_group_to_share_note)
            )
            val highlightedSection = getString(
                R.string.create_team_promo_screen_group_to_share_note_all_hosts
            )
            applySpans(spannable, highlightedSection, StyleSpan(Typeface.BOLD))
            // SPANNABLE is passed so the TextView keeps the spans instead of flattening them to
            // plain text.
            requireView().findViewById<AppCompatTextView>(R.id.group_note_text).setText(
                spannable, TextView.BufferType.SPANNABLE
            )
        }
    }

    override fun initView() {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<AppCompatImageView>(R.id.back_button).setOnClickListener {
                presenter.onBackClick()
            }

            // Programmatic setText calls, from setGroupName or the focus default, also fire this
            // watcher, so the presenter hears about every change and not only typing.
            requireView().findViewById<MaterialEditText>(R.id.group_name_edit_field)
                .addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // A null Editable is sent as an empty string, so the presenter never
                        // receives null.
                        presenter.onGroupNameChanged(s?.toString().orEmpty())
                    }

                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }
                })
            // Focus changes go to the fragment itself rather than the presenter, because the
            // default name is filled in locally.
            requireView().findViewById<MaterialEditText>(R.id.group_name_edit_field)
                .onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                onGroupNameFocusChanged(v, hasFocus)
            }

            requireView().findViewById<MaterialButton>(R.id.continue_button).setOnClickListener {
                presenter.onContinueClick()
            }
        }
    }

    // Fills in the default group name when the field gains focus while blank.
    private fun onGroupNameFocusChanged(v: View?, hasFocus: Boolean) {
        // The field counts as empty when it is null, empty or whitespace only. For example,
        // focusing a field that holds only spaces replaces them with the default name, while
        // focusing a field that already says "Ops" changes nothing.
        if (hasFocus && requireView().findViewById<MaterialEditText>(R.id.group_name_edit_field).text.isNullOrBlank()) {
            PasswordMasker.toEditable(getString(R.string.team_trial_via_sharing_default_new_shared_group_name)).also {
                requireView().findViewById<MaterialEditText>(R.id.group_name_edit_field)
                    .setText(it)
            }
        }
    }

    override fun navigateUp() {
        lifecycleScope.launchWhenResumed {
            findNavController().navigateUp()
        }
    }

    override fun setGroupName(name: String) {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<MaterialEditText>(R.id.group_name_edit_field)
                .setText(name)
        }
    }

    /**
     * The raw visibility int is passed straight through, so callers must use the View constants
     * such as VISIBLE or GONE.
     */
    override fun setGroupCheckerImageVisibility(visibility: Int) {
        lifecycleScope.launchWhenResumed {
            requireView().findViewById<ImageView>(R.id.checker_image)
                .setVisibility(visibility)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the setting on, FLAG_SECURE stops screenshots and hides the window content in the
        // recent apps view.
        if (AppSettings.getInstance().isSecureFlagEnabled) {
            requireActivity().window?.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }

        // Registering with this fragment as owner keeps the callback active only while the
        // fragment is at least started. It sends system back to the presenter instead of the
        // default pop.
        onBackPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackClick()
        }
        onBackPressedCallback.setEnabled(true)
    }

    override fun onDestroy() {
        // The flag is cleared whether or not onCreate set it.
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    override fun setExistGroupView(groupParameters: TeamTrialGroupParams.Group.Info) {
        lifecycleScope.launchWhenResumed {
            // The existing group's header and footer texts replace the layout's default texts.
            requireView().findViewById<AppCompatTextView>(R.id.header_text)
                .setText(groupParameters.headerText)
            requireView().findViewById<AppCompatTextView>(R.id.footer_text)
                .setText(groupParameters.footerText)
        }
    }
}
