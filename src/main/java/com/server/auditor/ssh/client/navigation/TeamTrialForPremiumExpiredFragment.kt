/*
 * Shows the screen a premium user sees after a team trial expires: highlighted subtitles, the
 * shared groups and team members that were suspended, and buttons for account management, more
 * time, staying premium or deciding later. The fragment is a passive Moxy view. The presenter,
 * built from the navigation arguments, drives it through the TeamTrialView callbacks, and every
 * click or back press goes straight back to the presenter. setupLists must run before any list
 * update, because it creates both adapters. Most progress, error and list updates are wrapped in
 * launchWhenStarted, so they wait until the lifecycle reaches STARTED. Leaving the screen either
 * finishes the host activity or launches DowngradeToPersonalActivity, whose OK result also
 * finishes it.
 */
package com.server.auditor.ssh.client.navigation

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.pnikosis.materialishprogress.ProgressWheel
import com.server.auditor.ssh.client.BuildConfig
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.holders.BaseItemHolder
import com.server.auditor.ssh.client.fragments.hostngroups.BaseGroupItem
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.icons.OsIconProvider
import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.applySpans
import com.server.auditor.ssh.client.presenters.teamtrial.PremiumTeamTrialExpiredPresenter
import com.server.auditor.ssh.client.sftp.adapters.SelectableAdapter
import com.server.auditor.ssh.client.view.TeamTrialView
import java.text.MessageFormat
import java.util.Locale
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class TeamTrialForPremiumExpiredFragment : MvpAppCompatFragment(R.layout.team_trial_for_premium_expired_plan_fragment), TeamTrialView {

    /**
     * Both adapters are created only in setupLists. Touching them earlier, for example from
     * updateGroupsList, throws UninitializedPropertyAccessException.
     */
    private lateinit var membersAdapter: MembersAdapter
    private lateinit var groupsAdapter: GroupsAdapter

    /**
     * Navigation arguments read as TeamTrialViewModel. Here they only supply the clipboard helper
     * the presenter needs for copying the support address.
     */
    private val viewModel by navArgs<TeamTrialViewModel>()

    private lateinit var onBackPressedCallback: OnBackPressedCallback

    /**
     * The presenter's lifetime is managed by Moxy's delegate, so it is created lazily and is
     * shared with this view through the TeamTrialView callbacks.
     */
    private val presenter by moxyPresenter { PremiumTeamTrialExpiredPresenter(viewModel.getClipBoardManagerHelper()) }

    // Finishes the host activity once the downgrade flow reports success.
    val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only RESULT_OK closes the host activity. A cancelled or other result leaves this screen
        // where it was.
        if (it.resultCode == Activity.RESULT_OK) {
            requireActivity().finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered with this fragment as lifecycle owner, so it is removed when
        // the fragment is destroyed. Back presses go to presenter.closeScreen instead of the
        // default pop or finish.
        onBackPressedCallback = requireActivity()
            .onBackPressedDispatcher
            .addCallback(this, false) {
                presenter.closeScreen()
            }
        // The callback is created disabled and switched on right away. While it is enabled, the
        // dispatcher's default back handling never runs for this screen.
        onBackPressedCallback.isEnabled = true
    }

    override fun setupSubtitles() {
        // Strings are read through the application context rather than the fragment's, so they are
        // resolved with the application's configuration.
        val context = TermiusApplication.getAppContext()

        val membersTitle = SpannableStringBuilder(
            context.getString(R.string.team_trial_following_data_have_been_suspended)
        )
        val groupsTitle = SpannableStringBuilder(
            context.getString(R.string.team_trial_accounts_have_been_suspended)
        )
        val expiredTitle = SpannableStringBuilder(
            context.getString(R.string.team_trial_expired_subtitle)
        )

        val highlightSuspended = context.getString(R.string.team_trial_highlight_suspended)
        val highlightExpired = context.getString(R.string.team_trial_highlight_your_free_trial_has_expired)
        val highlightSwitchTo = context.getString(R.string.team_trial_highlight_switch_to_termius_for_teams)

        // The members and groups subtitles get the same bold red marking of the suspended phrase.
        // The expired subtitle gets two bold phrases and no color. Each call receives its own new
        // span object.
        membersTitle.applySpans(highlightSuspended, StyleSpan(Typeface.BOLD))
        membersTitle.applySpans(highlightSuspended, ForegroundColorSpan(Color.RED))

        groupsTitle.applySpans(highlightSuspended, StyleSpan(Typeface.BOLD))
        groupsTitle.applySpans(highlightSuspended, ForegroundColorSpan(Color.RED))

        expiredTitle.applySpans(highlightExpired, StyleSpan(Typeface.BOLD))
        expiredTitle.applySpans(highlightSwitchTo, StyleSpan(Typeface.BOLD))

        requireView().findViewById<AppCompatTextView>(R.id.shared_groups_subtitle).text = membersTitle
        requireView().findViewById<AppCompatTextView>(R.id.team_members_subtitle).text = groupsTitle
        requireView().findViewById<AppCompatTextView>(R.id.team_members_expired_subtitle).text = expiredTitle
    }

    override fun setupButtons() {
        // Each button only forwards the click; the presenter decides what follows, for example
        // calling openAccountManagement or showStayOnPremiumDialog.
        requireView().findViewById<MaterialButton>(R.id.account_management_button).setOnClickListener {
            presenter.onAccountManagementClicked()
        }
        requireView().findViewById<MaterialButton>(R.id.get_more_time_button).setOnClickListener {
            presenter.onGetMoreTimeClicked()
        }
        requireView().findViewById<MaterialButton>(R.id.stay_premium_button).setOnClickListener {
            presenter.onStayPremiumClicked()
        }
        requireView().findViewById<MaterialButton>(R.id.decide_later_button).setOnClickListener {
            presenter.onDecideLaterClicked()
        }
    }

    override fun setupLists() {
        // This is the state for when there is team content: the empty-state text is hidden,
        // account management is shown and get-more-time is hidden. showNoTeamEntities applies the
        // reverse.
        requireView().findViewById<AppCompatTextView>(R.id.no_members_no_shared_groups_subtitle).visibility =
            View.GONE
        requireView().findViewById<MaterialButton>(R.id.account_management_button).visibility = View.VISIBLE
        requireView().findViewById<MaterialButton>(R.id.get_more_time_button).visibility = View.GONE

        // One pixel value from the dimension resource sets the row gap in both lists.
        val verticalSpace: Int =
            resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)
        groupsAdapter = GroupsAdapter()
        membersAdapter = MembersAdapter()

        // Horizontal spacing is 0, so the decoration only adds the vertical gap between rows.
        requireView().findViewById<RecyclerView>(R.id.shared_groups_list)
            .addItemDecoration(SpacingItemDecoration(horizontal = 0, vertical = verticalSpace))
        requireView().findViewById<RecyclerView>(R.id.shared_groups_list).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.shared_groups_list).adapter = groupsAdapter

        requireView().findViewById<RecyclerView>(R.id.team_members_list).layoutManager =
            LinearLayoutManager(requireContext())
        requireView().findViewById<RecyclerView>(R.id.team_members_list)
            .addItemDecoration(SpacingItemDecoration(horizontal = 0, vertical = verticalSpace))
        requireView().findViewById<RecyclerView>(R.id.team_members_list).adapter = membersAdapter
    }

    override fun showMembersProgress() {
        // launchWhenStarted holds the block until the lifecycle is at least STARTED, so a call
        // from the presenter while the screen is stopped is applied once it becomes visible.
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressWheel>(R.id.team_members_fetching_progress).visibility = View.VISIBLE
        }
    }

    override fun hideMembersProgress() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressWheel>(R.id.team_members_fetching_progress).visibility = View.GONE
        }
    }

    override fun hideMembersList() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<RecyclerView>(R.id.team_members_list).visibility = View.GONE
        }
    }

    override fun hideMembersSubtitle() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(R.id.team_members_subtitle).visibility = View.GONE
        }
    }

    /**
     * This keeps whatever text the error view already has. The network variants below overwrite
     * that text first.
     */
    override fun showMembersError() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(R.id.team_members_error).visibility = View.VISIBLE
        }
    }

    override fun showNetworkErrorDuringTeamMembersFetching() {
        lifecycleScope.launchWhenStarted {
            // The spinner is hidden in the same block as the error is shown, so the spinner and
            // the error message never appear together.
            requireView().findViewById<ProgressWheel>(R.id.team_members_fetching_progress).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.team_members_error).text =
                requireActivity().getString(R.string.network_is_unreachable)
            requireView().findViewById<AppCompatTextView>(R.id.team_members_error).visibility = View.VISIBLE
        }
    }

    override fun showGroupProgress() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressWheel>(R.id.shared_groups_fetching_progress).visibility =
                View.VISIBLE
        }
    }

    override fun hideGroupProgress() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<ProgressWheel>(R.id.shared_groups_fetching_progress).visibility = View.GONE
        }
    }

    override fun hideGroupsList() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<RecyclerView>(R.id.shared_groups_list).visibility = View.GONE
        }
    }

    override fun hideGroupsSubtitle() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(R.id.shared_groups_subtitle).visibility = View.GONE
        }
    }

    override fun showGroupError() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(R.id.shared_groups_error).visibility = View.VISIBLE
        }
    }

    override fun showNetworkErrorDuringGroupsFetching() {
        lifecycleScope.launchWhenStarted {
            // This mirrors the members network error for the groups section: spinner off, network
            // text set, error view shown.
            requireView().findViewById<ProgressWheel>(R.id.shared_groups_fetching_progress).visibility = View.GONE
            requireView().findViewById<AppCompatTextView>(R.id.shared_groups_error).text =
                requireActivity().getString(R.string.network_is_unreachable)
            requireView().findViewById<AppCompatTextView>(R.id.shared_groups_error).visibility = View.VISIBLE
        }
    }

    override fun openAccountManagement(username: String) {
        // The URL comes from a format resource filled with BuildConfig.ACCOUNT_MANAGEMENT and the
        // username. If no installed activity resolves ACTION_VIEW for it, nothing is started and
        // the presenter is told through onCantOpenBrowser.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.billing_address_with_email, BuildConfig.ACCOUNT_MANAGEMENT, username)))
        if (intent.resolveActivity(requireActivity().packageManager) != null) {
            requireActivity().startActivity(intent)
        } else {
            presenter.onCantOpenBrowser()
        }
    }

    override fun showBrowserError(username: String) {
        // The dialog shows the same formatted URL as plain message text, so the user can open it
        // by hand. This code does not make it clickable.
        val clickableText = getString(R.string.billing_address_with_email, BuildConfig.ACCOUNT_MANAGEMENT, username)
        MaterialAlertDialogBuilder(requireContext(), R.style.ChoosePlanAlertDialogTheme)
            .setTitle(R.string.message_could_not_open_browser)
            .setMessage(clickableText)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    override fun openSupportEmail() {
        // ACTION_SENDTO only reaches apps that handle the data URI set on the next line, which
        // keeps generic share targets out of the chooser.
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse(getString(R.string.helpdesk_mailto_prefix))
        intent.putExtra(
            Intent.EXTRA_EMAIL,
            arrayOf(getString(R.string.team_trial_expired_support_email))
        )
        intent.putExtra(
            Intent.EXTRA_SUBJECT,
            getString(R.string.team_trial_expired_email_subject)
        )
        // The body is formatted with the username of the stored API key. When no key is stored, an
        // empty string is substituted instead of failing.
        intent.putExtra(Intent.EXTRA_TEXT,
            getString(
                R.string.team_trial_expired_get_more_time_email_body,
                AppSettings.getInstance().getApiKey()?.username ?: ""
            )
        )
        // Here a missing handler is detected by catching ActivityNotFoundException from
        // startActivity, not by resolving the intent first. It is reported to the presenter, which
        // can then show the dialog below.
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            presenter.onNoEmailClientFound()
        }
    }

    override fun showNoEmailClientDialog() {
        // These are the label and text the presenter puts on the clipboard when the copy button is
        // pressed.
        val clipBoardLabel = getString(R.string.helpdesk_clipboard_label)
        val clipBoardText = getString(R.string.team_trial_expired_support_email)

        MaterialAlertDialogBuilder(requireContext(), R.style.ChoosePlanAlertDialogTheme)
            .setTitle(R.string.helpdesk_no_email_client_found_dialog_title)
            .setIcon(R.drawable.ic_warning_grey600_36dp)
            .setMessage(R.string.team_trial_expired_no_email_client_found_dialog_message)
            .setCancelable(false)
            .setPositiveButton(R.string.helpdesk_no_email_client_found_copy_button_title) { di, _ ->
                presenter.onCopyEmailClick(clipBoardLabel, clipBoardText)
                di.cancel()
                di.dismiss()
            }
            .setNegativeButton(R.string.close) { di, _ ->
                di.cancel()
                di.dismiss()
            }.show()
    }

    /**
     * setGroups replaces the whole backing list. Since no diffing is done, notifyDataSetChanged
     * makes every visible row rebind.
     */
    override fun updateGroupsList(list: List<BaseGroupItem>) {
        lifecycleScope.launchWhenStarted {
            groupsAdapter.setGroups(list)
            groupsAdapter.notifyDataSetChanged()
        }
    }

    override fun updateMembersList(list: List<TeamMember>) {
        lifecycleScope.launchWhenStarted {
            // Clearing before addAll replaces the members instead of appending. Duplicate entries
            // in the given list are kept as separate rows.
            membersAdapter.members.clear()
            membersAdapter.members.addAll(list)
            membersAdapter.notifyDataSetChanged()
        }
    }

    override fun showNoTeamEntities() {
        // This is the empty state: the header text is swapped, subtitles and lists are hidden, and
        // the buttons are swapped opposite to setupLists. Unlike most updates it is not deferred,
        // so it needs the view to exist when called.
        requireView().findViewById<AppCompatTextView>(R.id.thank_you_for_trying_team).text =
            getString(R.string.team_trial_no_members_no_shared_groups_title)
        requireView().findViewById<AppCompatTextView>(R.id.shared_groups_subtitle).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.team_members_subtitle).visibility = View.GONE
        requireView().findViewById<AppCompatTextView>(R.id.team_members_expired_subtitle).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.shared_groups_list).visibility = View.GONE
        requireView().findViewById<RecyclerView>(R.id.team_members_list).visibility = View.GONE

        requireView().findViewById<MaterialButton>(R.id.account_management_button).visibility = View.GONE
        requireView().findViewById<MaterialButton>(R.id.get_more_time_button).visibility = View.VISIBLE
    }

    override fun showStayOnPremiumDialog() {
        val context = TermiusApplication.getAppContext()
        // This uses the platform AlertDialog on the activity, unlike the Material dialogs
        // elsewhere in this fragment, so its buttons are styled by hand below.
        val dialogBuilder = AlertDialog.Builder(activity)
        dialogBuilder.setTitle(R.string.stay_on_premium_dialog_title)
        dialogBuilder.setMessage(R.string.stay_on_premium_dialog_message)
        // The positive button only notifies the presenter. The framework dismisses the dialog
        // after any button click.
        dialogBuilder.setPositiveButton(resources.getText(R.string.stay_on_premium_dialog_ok_button)) { _, _ ->
            presenter.onConfirmStayOnPremium()
        }
        // The label is uppercased with Locale.ENGLISH, so case mapping never depends on the device
        // locale, where a Turkish dotted i, for example, would change the result.
        dialogBuilder.setNegativeButton(resources.getText(R.string.cancel).toString().uppercase(Locale.ENGLISH)) { dialogInterface, _ ->
            dialogInterface.cancel()
        }

        val alertDialog = dialogBuilder.create()
        // getButton only returns the buttons once the dialog has been shown, so their text colors
        // are set in the show listener rather than after create.
        alertDialog.setOnShowListener {
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(context, R.color.palette_blue)
            )
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(context, R.color.palette_blue)
            )
        }

        alertDialog.show()
    }

    override fun closeExpiredTeamTrialScreen() {
        lifecycleScope.launchWhenStarted {
            // The downgrade screen starts through resultLauncher, so its result comes back to the
            // callback declared at the top of the class.
            val intent = Intent(requireContext(), DowngradeToPersonalActivity::class.java)
            resultLauncher.launch(intent)
        }
    }

    override fun showAccountScreen() {
        lifecycleScope.launchWhenStarted {
            // This finishes the host activity directly, with no result passed and no downgrade
            // screen in between.
            requireActivity().finish()
        }
    }


    /**
     * The backing list is public and changed directly by updateMembersList, which must call
     * notifyDataSetChanged after every change.
     */
    private class MembersAdapter : RecyclerView.Adapter<SimpleViewHolder>() {

        val members = ArrayList<TeamMember>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.team_trial_expired_member_item_layout,
                parent,
                false
            )
            return SimpleViewHolder(view)
        }

        override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
            val item = members[position]
            // Only the member's email is bound; no other TeamMember field is shown.
            holder.itemView.findViewById<AppCompatTextView>(R.id.member_email).text = item.email
        }

        override fun getItemCount() = members.size
    }

    /**
     * Selection handling comes from SelectableAdapter; isItemSelected is read during binding.
     * Items are always replaced as a whole through setGroups.
     */
    private class GroupsAdapter(
        private val groups: ArrayList<BaseGroupItem> = ArrayList()
    ) : SelectableAdapter<BaseItemHolder<*>>() {

        init {
            // Stable ids are enabled in init, before the adapter is attached to a RecyclerView,
            // because the flag cannot change once observers are registered. getItemId must
            // therefore return the same id for the same group.
            setHasStableIds(true)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemHolder<*> {
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.team_trial_shared_group_item_layout,
                parent,
                false
            )
            return GroupViewHolder(view)
        }

        fun setGroups(list: List<BaseGroupItem>) {
            groups.clear()
            groups.addAll(list)
        }

        override fun getItemCount() = groups.size

        /**
         * The id comes from the group's database id, so a group keeps its id when the list is
         * reordered or reloaded.
         */
        override fun getItemId(position: Int) = getStableId(groups[position].group)

        /**
         * Each item reports its own viewType. onCreateViewHolder ignores the type and always
         * inflates the group row, so every type is shown with that one layout.
         */
        override fun getItemViewType(position: Int) = groups[position].viewType

        override fun onBindViewHolder(holder: BaseItemHolder<*>, position: Int) {
            val item = groups[position]
            if (holder is GroupViewHolder) {
                holder.bind(item, isItemSelected(position))
            } else {
                // onCreateViewHolder only ever returns GroupViewHolder, so this branch is reached
                // only if a holder of another type is passed in from outside.
                throw IllegalArgumentException("Incorrect usage of this adapter class.")
            }
        }

        /**
         * For example, idInDatabase 7 becomes the string "group7", whose 32-bit String hash is
         * widened to a Long.
         */
        private fun getStableId(model: GroupDBModel) = ("group" + model.idInDatabase).hashCode().toLong()

        class GroupViewHolder(itemView: View) : BaseItemHolder<BaseGroupItem>(itemView) {
            override fun bind(item: BaseGroupItem, selected: Boolean) {
                val context = itemView.context
                val model: GroupDBModel = item.group
                itemView.findViewById<AppCompatTextView>(R.id.header_text).text = model.title
                // Shared groups get the shared-group icon; every other group gets the plain group
                // icon, from the same OsIconProvider source.
                if (item.group.isShared) {
                    itemView.findViewById<AppCompatImageView>(R.id.swivel_check).setImageDrawable(
                        OsIconProvider.SHARED_GROUP.getDrawable(context)
                    )
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.swivel_check).setImageDrawable(
                        OsIconProvider.GROUP.getDrawable(context)
                    )
                }

                val res = context.resources
                // hosts_plurals is used as a java.text.MessageFormat pattern. The nested host
                // count is substituted as argument 0, and the pattern itself decides the wording
                // for that number.
                val msg = res.getString(R.string.hosts_plurals)
                val formattedMsg = MessageFormat.format(
                    msg,
                    model.countAllNestedHosts
                )

                itemView.findViewById<AppCompatTextView>(R.id.footer_text).text = formattedMsg
            }
        }
    }

}
