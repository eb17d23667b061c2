/*
 * Shows a plan picker made of a strip of tabs over a pager of plan slides, with a bottom sheet
 * whose buttons, warnings and back button change with the current slide. The presenter drives the
 * fragment through the SubscriptionView methods. initExpiredType and initSlides fill expiredType
 * and slides, and initViews then wires both pagers and runs the current slide's action, so it
 * needs those values first; most of these methods defer their work with launchWhenStarted.
 * Choosing a tab goes through selectTab, which stores the position in presenter.selectedPlan,
 * recolours six header and sheet areas and sets the status bar icon style. Billing prices reach
 * the fragment through onBillingInitialized, purchases and restores go to BillingHelper, and team
 * data and errors reach the team owner slide through SlidesPagerAdapter's weak holder references.
 */
package com.server.auditor.ssh.client.navigation

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.AbsoluteSizeSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.text.style.SuperscriptSpan
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavArgsLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.BuildConfig
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.billing.BillingHelper
import com.server.auditor.ssh.client.billing.SubscriptionUpdateListener
import com.server.auditor.ssh.client.view.SubscriptionView
import com.server.auditor.ssh.client.database.models.GroupDBModel
import com.server.auditor.ssh.client.fragments.hostngroups.BaseGroupItem
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.fragments.viewholders.BindableViewHolder
import com.server.auditor.ssh.client.icons.OsIconProvider
import com.server.auditor.ssh.client.models.teams.TeamMember
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.applySpans
import com.server.auditor.ssh.client.presenters.teamtrial.ChoosePlanPresenter
import com.server.auditor.ssh.client.sftp.adapters.SelectableAdapter
import com.server.auditor.ssh.client.synchronization.SubscriptionRestoredEvent
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.pnikosis.materialishprogress.ProgressWheel
import kotlinx.android.synthetic.main.choose_plan_fragment_layout.*
import kotlinx.android.synthetic.main.choose_plan_tab_layout.view.*
import kotlinx.android.synthetic.main.expired_member_item_layout.view.*
import kotlinx.android.synthetic.main.premium_price_plan_fragment.view.*
import kotlinx.android.synthetic.main.shared_group_item_layout.view.*
import kotlinx.android.synthetic.main.team_price_plan_fragment.view.*
import kotlinx.android.synthetic.main.team_trial_expired_plan_fragment.view.*
import kotlinx.coroutines.launch
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter
import org.greenrobot.eventbus.Subscribe
import java.lang.ref.WeakReference
import java.text.DecimalFormat
import java.text.MessageFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

class ChoosePlanFragment :
    MvpAppCompatFragment(R.layout.choose_plan_fragment_layout),
    SubscriptionUpdateListener,
    BillingHelper.Callback,
    SubscriptionView {

    /**
     * Navigation arguments are read through ChoosePlanArgsProvider(this), not the default argument
     * lookup. Only planArgs is used, and only to build the presenter.
     */
    private val viewModel by NavArgsLazy(ChoosePlanFragmentArgs::class, ChoosePlanArgsProvider(this))

    /**
     * The moxy delegate creates the presenter on first access from viewModel.planArgs, so the
     * navigation arguments must be readable by the first time presenter is touched.
     */
    private val presenter by moxyPresenter {
        ChoosePlanPresenter(viewModel.planArgs)
    }

    /**
     * Created in onCreate and tied to this fragment's lifecycle. While it is enabled, back presses
     * go to presenter.onBackClicked instead of the default back handling.
     */
    private lateinit var callback: OnBackPressedCallback

    /**
     * Read by getDefaultTabIndex, by the back icon choice on the premium slide and by the tab page
     * transformer. setDarkTheme must run before initViews for those to see the value.
     */
    private var isDarkTheme = true
    /**
     * Set only through initExpiredType. It is compared with the two team owner strings in
     * getDefaultTabIndex and in the team trial slide actions. While it is still null it matches
     * neither string.
     */
    private var expiredType: String? = null
    private lateinit var billingHelper: BillingHelper
    /**
     * Written by subscribeMonthly and subscribeYearly just before a purchase starts. Nothing in
     * this class reads it back.
     */
    private var selectedPlan: String? = null
    /**
     * Filled by initSlides in the order of the presenter's ids. Positions in this list are the tab
     * and pager positions that selectTab, getDefaultTabIndex and presenter.selectedPlan all use.
     */
    internal val slides = ArrayList<PlanSlide>()
    /**
     * Becomes true once replacePurchaseToRestoreButton runs and is not reset here. From then on
     * the premium slide actions show the restore button instead of the premium buttons.
     */
    private var restoreRequired = false

    private lateinit var slidesPagerAdapter: SlidesPagerAdapter
    /**
     * Kept so that a new tab selection can cancel the colour animation still running from the
     * previous one.
     */
    private var colorAnimatorSet: AnimatorSet? = null
    /**
     * The first selectTab call applies its colours directly and runs the slide action. Every later
     * call animates the colours instead.
     */
    private var isInitialSelection = true
    /**
     * Holds the last target colours, which later serve as animator start values. The -1
     * placeholders are never animated from, because the first selection takes the direct branch
     * and replaces them.
     */
    private var currentColors = PlanColors(-1, -1, -1, -1, -1, -1)

    /**
     * These internal accessors let other code in the module reach private members and methods of a
     * given fragment instance.
     */
    companion object {
        internal fun selectTabOf(fragment: ChoosePlanFragment, selectedTab: Int) = fragment.selectTab(selectedTab)

        internal fun getPresenterOf(fragment: ChoosePlanFragment) = fragment.presenter

        internal fun setMonthlyPriceTextOf(fragment: ChoosePlanFragment, price: String?) = fragment.setMonthlyPriceText(price)

        internal fun setYearlyPriceTextOf(fragment: ChoosePlanFragment, price: String?) = fragment.setYearlyPriceText(price)

        // Returns null before onCreate has created the adapter, because reading an unset lateinit
        // property would throw.
        internal fun getSlidesPagerAdapterOf(fragment: ChoosePlanFragment) =
            if (fragment::slidesPagerAdapter.isInitialized) fragment.slidesPagerAdapter else null
    }

    private class TabViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById<View>(R.id.tab_icon) as ImageView
        val titleView: TextView = itemView.findViewById<View>(R.id.tab_text) as TextView
    }

    /**
     * Tab strip adapter over the same slide list as the pager. Each tab reports its position
     * through onClick.
     */
    private class TabsAdapter(
        private val pages: ArrayList<PlanSlide>,
        private val onClick: (Int) -> Unit
    ) : RecyclerView.Adapter<TabViewHolder>() {

        /**
         * Stable ids come from getItemId below, so the RecyclerView can keep tab views across data
         * changes.
         */
        init {
            setHasStableIds(true)
        }

        override fun onBindViewHolder(holder: TabViewHolder, position: Int) {
            // textColor in PlanSlide is a colour resource id, so it is resolved here against the
            // tab's own context.
            val textColor = ContextCompat.getColor(holder.titleView.context, pages[position].textColor)
            holder.icon.setImageResource(pages[position].icon)
            holder.titleView.text = pages[position].text
            holder.titleView.setTextColor(textColor)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabViewHolder {
            val tabView = LayoutInflater.from(parent.context)
                .inflate(R.layout.choose_plan_tab_layout, parent, false)
            val holder = TabViewHolder(tabView)
            // adapterPosition is read at click time, so it follows later moves. It can be
            // RecyclerView.NO_POSITION (-1) while the item is being removed or rebound.
            holder.itemView.clickable_layout.setOnClickListener {
                onClick(holder.adapterPosition)
            }
            return holder
        }

        override fun getItemCount(): Int {
            return pages.size
        }

        /**
         * The id is the hash of the tab title, so it follows the title text rather than the
         * position.
         */
        override fun getItemId(position: Int): Long {
            return pages[position].text.hashCode().toLong()
        }
    }

    /**
     * Maps a purchased SKU to the period name that purchaseSubscription takes. Only the two listed
     * SKUs map to "monthly" or "yearly"; any other value, including an empty one, yields "old",
     * which the restore button treats as a legacy subscription.
     */
    private fun toPlanPeriod(sku: String) =
        when (sku) {
            "monthly_v5_9.99" -> "monthly"
            "annual_v5_99.00" -> "yearly"
            else -> "old"
        }

    /**
     * One plan page. viewType picks the pager layout. The colour fields are colour resource ids
     * that selectTab resolves. isStatusBarLight chooses dark status bar icons, and action sets up
     * the bottom sheet for this page. Because this is a data class, equals also compares the
     * action reference.
     */
    data class PlanSlide(
        val viewType: Int,
        val text: String,
        val icon: Int,
        val textColor: Int,
        val backgroundColor: Int,
        val shadowColor: Int,
        val titleColor: Int,
        val contentBackgroundColor: Int,
        val bottomBackgroundColor: Int,
        val bottomShadowColor: Int,
        val isStatusBarLight: Boolean,
        val action: () -> Unit
    ) {
        /**
         * Lists every property by hand. The action prints as the lambda's default string form.
         */
        override fun toString(): String {
            return "TermiusTrialExpiredPageModel(viewType=" + viewType + ", text=" + text + ", icon=" + icon +
                ", textColor=" + textColor + ", backgroundColor=" + backgroundColor + ", shadowColor=" + shadowColor +
                ", titleColor=" + titleColor + ", contentBackgroundColor=" + contentBackgroundColor +
                ", bottomBackgroundColor=" + bottomBackgroundColor + ", bottomShadowColor=" + bottomShadowColor +
                ", isStatusBarLight=" + isStatusBarLight + ", function0=" + action + ")"
        }
    }

    /**
     * Base class for the pager holders. The adapter also uses it as-is for unknown view types.
     */
    internal open class PlanViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    private class BasicPlanViewHolder(itemView: View) : PlanViewHolder(itemView)
    private class PremiumPlanViewHolder(itemView: View) : PlanViewHolder(itemView) {

        /**
         * The currency sign and the yearly plan's per-month price go into separate views, so the
         * layout can style them independently.
         */
        fun setPriceText(currency: String, yearlyMonthlyPrice: String) {
            itemView.currency_sign.text = currency
            itemView.premium_adv_price.text = yearlyMonthlyPrice
        }
    }

    private class TeamPlanViewHolder(itemView: View) : PlanViewHolder(itemView) {

        /**
         * The image gets the inverted flag. false shows the image and hides the text; true hides
         * the image and shows the styled monthly price with its period line.
         */
        fun setTeamPriceVisible(isVisible: Boolean) {
            itemView.team_price_image.visibility = if (!isVisible) View.VISIBLE else View.GONE
            itemView.team_price_text.visibility = if (isVisible) View.VISIBLE else View.GONE
            if (isVisible) {
                val monthlyPrice = SpannableStringBuilder(itemView.context.resources.getText(R.string.team_monthly_price))
                val currencyPart = itemView.context.resources.getString(R.string.team_monthly_price_currency_part)
                val centsPart = itemView.context.resources.getString(R.string.team_monthly_price_cents_part)

                // The currency part is shrunk to 60% and raised as a superscript, while the cents
                // part is only shrunk. Both substrings come from resources and are located inside
                // the full price text by applySpans.
                monthlyPrice.applySpans(currencyPart, RelativeSizeSpan(0.6f))
                monthlyPrice.applySpans(currencyPart, SuperscriptSpan())
                monthlyPrice.applySpans(centsPart, RelativeSizeSpan(0.6f))
                itemView.team_price_text.setText(monthlyPrice, TextView.BufferType.SPANNABLE)
                itemView.team_price_period_text.setText(R.string.team_price_plan_price_period_month)
            }
        }

    }

    private class TeamOwnerViewHolder(itemView: View) : PlanViewHolder(itemView) {

        /**
         * Hides the spinner in every case. An empty list hides the subtitle and leaves the list
         * hidden. Otherwise the list is shown with vertical spacing between rows and a new adapter
         * over the given items.
         */
        fun showSharedGroups(sharedGroups: ArrayList<BaseGroupItem>) {
            itemView.shared_groups_fetching_progress.visibility = View.GONE
            if (sharedGroups.isEmpty()) {
                itemView.shared_groups_subtitle.visibility = View.GONE
            } else {
                itemView.shared_groups_list.visibility = View.VISIBLE
                val verticalSpacing = itemView.resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)
                val sharedGroupsAdapter = SharedGroupsAdapter(sharedGroups)
                itemView.shared_groups_list.addItemDecoration(SpacingItemDecoration(0, verticalSpacing))
                itemView.shared_groups_list.adapter = sharedGroupsAdapter
                itemView.shared_groups_list.layoutManager = LinearLayoutManager(itemView.shared_groups_list.context)
            }
        }

        /**
         * Follows the same rules as showSharedGroups: the spinner is always hidden, an empty list
         * hides the subtitle, and otherwise the list is shown.
         */
        fun showTeamMembers(teamMembers: ArrayList<TeamMember>) {
            itemView.team_members_fetching_progress.visibility = View.GONE
            if (teamMembers.isEmpty()) {
                itemView.team_members_subtitle.visibility = View.GONE
            } else {
                itemView.team_members_list.visibility = View.VISIBLE
                // The new adapter's member list is filled with the given items before the adapter
                // is attached, so it shows them on first layout.
                val adapter = TeamMembersAdapter().apply {
                    this.members.clear()
                    this.members.addAll(teamMembers)
                    notifyDataSetChanged()
                }
                val verticalSpacing = itemView.resources.getDimensionPixelSize(R.dimen.team_entities_vertical_spacing)
                itemView.team_members_list.addItemDecoration(SpacingItemDecoration(0, verticalSpacing))
                itemView.team_members_list.adapter = adapter
                itemView.team_members_list.layoutManager = LinearLayoutManager(itemView.shared_groups_list.context)
            }
        }

        /**
         * Each of these four error methods hides the spinner of its own section and shows a
         * message in that section's error view. The list views are left unchanged.
         */
        fun showSharedGroupsNetworkError() {
            itemView.shared_groups_fetching_progress.visibility = View.GONE
            itemView.shared_groups_error.text = itemView.context.getString(R.string.network_is_unreachable)
            itemView.shared_groups_error.visibility = View.VISIBLE
        }

        fun showSharedGroupsError() {
            itemView.shared_groups_fetching_progress.visibility = View.GONE
            itemView.shared_groups_error.text = itemView.context.getString(R.string.could_not_retrieve_the_list_of_your_shared_groups)
            itemView.shared_groups_error.visibility = View.VISIBLE
        }

        fun showTeamMembersNetworkError() {
            itemView.team_members_fetching_progress.visibility = View.GONE
            itemView.team_members_error.text = itemView.context.getString(R.string.network_is_unreachable)
            itemView.team_members_error.visibility = View.VISIBLE
        }

        fun showTeamMembersError() {
            itemView.team_members_fetching_progress.visibility = View.GONE
            itemView.team_members_error.text = itemView.context.getString(R.string.could_not_retrieve_the_list_of_your_team_members)
            itemView.team_members_error.visibility = View.VISIBLE
        }
    }

    /**
     * Pager adapter for the plan slides. It keeps weak references to the last bound team owner
     * holder and premium holder, so data the presenter delivers later can be pushed into them. If
     * a holder was never bound or has been collected, the update calls leave the screen unchanged.
     */
    internal class SlidesPagerAdapter : RecyclerView.Adapter<PlanViewHolder>() {

        /**
         * The last bound team owner holder. Both the shared group updates and the team member
         * updates go to it.
         */
        private var sharedGroupsHolder: WeakReference<TeamOwnerViewHolder>? = null
        /**
         * The last bound premium holder. Only updatePremiumPrice uses it.
         */
        private var teamMembersHolder: WeakReference<PremiumPlanViewHolder>? = null
        /**
         * Filled by initViews with a copy of the fragment's slides.
         */
        val slides = ArrayList<PlanSlide>()
        /**
         * Copies of the latest data. Binding does not replay them; they reach a holder only
         * through the update methods.
         */
        private val sharedGroups = arrayListOf<BaseGroupItem>()
        private val teamMembers = arrayListOf<TeamMember>()

        init {
            setHasStableIds(true)
        }

        override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
            // Binding a team owner holder shows both spinners. They stay visible until a matching
            // update or error call reaches this holder.
            if (holder is TeamOwnerViewHolder) {
                sharedGroupsHolder = WeakReference(holder)
                holder.itemView.team_members_fetching_progress.visibility = View.VISIBLE
                holder.itemView.shared_groups_fetching_progress.visibility = View.VISIBLE
            } else if (holder is PremiumPlanViewHolder) {
                teamMembersHolder = WeakReference(holder)
            } else if (holder is TeamPlanViewHolder) {
                // The team price is shown only from this moment on (epoch seconds)
                val nowSeconds = System.currentTimeMillis() / 1000L
                // The check runs on each bind. A slide bound before the threshold keeps showing
                // the image until it is bound again.
                holder.setTeamPriceVisible(nowSeconds >= 1636952311L)
            }
        }

        /**
         * All four layouts are inflated on every call, and only the one that matches viewType is
         * kept.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val basicPlanView = inflater.inflate(R.layout.basic_price_plan_fragment, parent, false)
            val premiumPlanView = inflater.inflate(R.layout.premium_price_plan_fragment, parent, false)
            val teamStandardPlanView = inflater.inflate(R.layout.team_price_plan_fragment, parent, false)
            val teamOwnerPlanView = inflater.inflate(R.layout.team_trial_expired_plan_fragment, parent, false)
            // Stops the layout transition inside animated_layout from also animating its parent
            // views when its children change size.
            teamOwnerPlanView.findViewById<ConstraintLayout>(R.id.animated_layout)
                .layoutTransition.setAnimateParentHierarchy(false)
            // View types 0 and 3 share the basic layout and 1 and 4 share the premium layout.
            // Types 2 and 5 use the two team layouts, and any other value gets a plain holder on
            // the basic layout.
            return when (viewType) {
                0, 3 -> BasicPlanViewHolder(basicPlanView)
                1, 4 -> PremiumPlanViewHolder(premiumPlanView)
                2 -> TeamPlanViewHolder(teamStandardPlanView)
                5 -> TeamOwnerViewHolder(teamOwnerPlanView)
                else -> PlanViewHolder(basicPlanView)
            }
        }

        /**
         * Stores a copy of the groups and, if the team owner holder is still alive, shows them
         * right away.
         */
        fun updateSharedGroups(sharedGroups: List<BaseGroupItem>) {
            this.sharedGroups.clear()
            this.sharedGroups.addAll(sharedGroups)
            sharedGroupsHolder?.get()?.showSharedGroups(this.sharedGroups)
        }

        fun updateTeamMembers(teamMembers: List<TeamMember>) {
            this.teamMembers.clear()
            this.teamMembers.addAll(teamMembers)
            // Team members go to the same team owner holder as the shared groups.
            sharedGroupsHolder?.get()?.showTeamMembers(this.teamMembers)
        }

        /**
         * The four error methods forward to the team owner holder only if it is still alive.
         */
        fun showSharedGroupsError() {
            sharedGroupsHolder?.get()?.showSharedGroupsError()
        }

        fun showSharedGroupsNetworkError() {
            sharedGroupsHolder?.get()?.showSharedGroupsNetworkError()
        }

        fun showTeamMembersError() {
            sharedGroupsHolder?.get()?.showTeamMembersError()
        }

        fun showTeamMembersNetworkError() {
            sharedGroupsHolder?.get()?.showTeamMembersNetworkError()
        }

        /**
         * Updates the premium slide's price views if that holder is bound and still alive.
         */
        fun updatePremiumPrice(currency: String, yearlyMonthlyPrice: String) {
            teamMembersHolder?.get()?.setPriceText(currency, yearlyMonthlyPrice)
        }

        override fun getItemCount(): Int {
            return slides.size
        }

        /**
         * Ids follow the slide title text, the same way as in TabsAdapter.
         */
        override fun getItemId(position: Int): Long {
            return slides[position].text.hashCode().toLong()
        }

        /**
         * The slide's viewType is what onCreateViewHolder uses to choose the layout.
         */
        override fun getItemViewType(position: Int): Int {
            return slides[position].viewType
        }
    }

    /**
     * Lists the shared groups on the team owner slide. Selection state comes from
     * SelectableAdapter.
     */
    private class SharedGroupsAdapter(private val containerList: ArrayList<BaseGroupItem>) :
        SelectableAdapter<BindableViewHolder<*>>() {

        companion object {}

        init {
            setHasStableIds(true)
        }

        /**
         * The "group" prefix is added to the database id before hashing, so each id depends only
         * on the group's row id.
         */
        private fun getGroupStableId(model: GroupDBModel): Long {
            return ("group" + model.idInDatabase).hashCode().toLong()
        }

        override fun onBindViewHolder(holder: BindableViewHolder<*>, position: Int) {
            val item = containerList[position]
            // Only SharedGroupViewHolder can bind these items; any other holder throws.
            if (holder !is SharedGroupViewHolder) {
                throw IllegalArgumentException("Incorrect usage of this adapter class.")
            }
            holder.bindItem(item, isItemSelected(position))
        }

        /**
         * Every view type gets the same holder and layout. The item viewType only affects what
         * getItemViewType reports.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<*> = SharedGroupViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.shared_group_item_layout, parent, false)
        )

        override fun getItemCount() = containerList.size

        override fun getItemId(position: Int): Long {
            return getGroupStableId(containerList[position].group)
        }

        override fun getItemViewType(position: Int): Int {
            return containerList[position].viewType
        }

        class SharedGroupViewHolder(itemView: View) : BindableViewHolder<BaseGroupItem>(itemView) {

            /**
             * Uses the shared group icon when the group is marked shared and the plain group icon
             * otherwise. The footer formats the hosts_plurals pattern with the group's nested host
             * count as its first argument.
             */
            override fun bindItem(item: BaseGroupItem, isSelected: Boolean) {
                val context = itemView.context
                val group = item.group
                itemView.header_text.text = group.title
                if (item.group.isShared) {
                    itemView.swivel_check.setImageDrawable(OsIconProvider.SHARED_GROUP.getDrawable(context))
                } else {
                    itemView.swivel_check.setImageDrawable(OsIconProvider.GROUP.getDrawable(context))
                }
                val hostsPlurals = context.resources.getString(R.string.hosts_plurals)
                val footerText = MessageFormat.format(hostsPlurals, group.countAllNestedHosts)
                itemView.footer_text.text = footerText
            }
        }
    }

    /**
     * Minimal list of team member emails. Callers fill members and then notify the adapter.
     */
    private class TeamMembersAdapter : RecyclerView.Adapter<SimpleViewHolder>() {

        val members = ArrayList<TeamMember>()

        override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
            val member = members[position]
            holder.itemView.member_email.text = member.email
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.expired_member_item_layout, parent, false)
            return SimpleViewHolder(view)
        }

        override fun getItemCount(): Int {
            return members.size
        }
    }

    private fun onBasicPlanButtonClick(v: View) {
        presenter.onSwitchToBasicClicked()
    }

    /**
     * The monthly button calls onPremiumClicked, while the yearly button calls
     * onSwitchToPremiumClicked. The presenter decides what each one leads to.
     */
    private fun onMonthlyPlanClick(v: View) {
        presenter.onPremiumClicked()
    }

    private fun onYearlyPlanClick(v: View) {
        presenter.onSwitchToPremiumClicked()
    }

    /**
     * Logs the click, then opens the team link in a browser. When no app can handle the VIEW
     * intent, a dialog shows the link instead.
     */
    private fun onCreateTeamClick(v: View) {
        AnalyticsTracker.getInstance().logCreateNewTeamClick()
        val url = getString(R.string.team_price_plan_web_link)
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(url)
        if (i.resolveActivity(requireActivity().packageManager) != null) {
            requireActivity().startActivity(i)
        } else {
            AlertDialog.Builder(activity)
                .setTitle(R.string.message_could_not_open_browser)
                .setMessage(url)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    /**
     * Builds the account management link from BuildConfig.ACCOUNT_MANAGEMENT and the signed-in
     * username, using an empty username when no API key is stored. It then opens the link or falls
     * back to a dialog, the same way as onCreateTeamClick.
     */
    private fun onManageTeamClick(v: View) {
        val apiKey: ApiKey? = AppSettings.getInstance().apiKey
        val i = Intent(Intent.ACTION_VIEW)
        val url = getString(R.string.billing_address_with_email, BuildConfig.ACCOUNT_MANAGEMENT, apiKey?.username ?: "")
        i.data = Uri.parse(url)
        if (i.resolveActivity(requireActivity().packageManager) != null) {
            requireActivity().startActivity(i)
        } else {
            AlertDialog.Builder(activity)
                .setTitle(R.string.message_could_not_open_browser)
                .setMessage(url)
                .setPositiveButton(android.R.string.ok, null)
                .show()
        }
    }

    /**
     * Does nothing if the fragment currently has no view.
     */
    private fun showNoSubscriptionFound() {
        val view = view
        if (view != null) {
            SnackbarHelper.createSnackbar(requireContext(), view, R.string.no_subscription_found_snackbar, Snackbar.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Results go to the presenter. Billing results come back into the billing helper through
     * billingHandleActivityResult.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Billing starts here, before the view exists, so prices can arrive early. The pager adapter
     * is also created here because initViews and the presenter's update calls both use it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initBillingHelper()
        slidesPagerAdapter = SlidesPagerAdapter()

        // The callback is tied to this fragment's lifecycle, so it only intercepts back while the
        // fragment is started.
        callback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            presenter.onBackClicked()
        }
        callback.isEnabled = true
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including returns from the browser or from the purchase screens.
        presenter.initExpiredChecker()
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister call in onStop, so subscription updates only
        // arrive while the fragment is started.
        billingHelper.registerSubscribeListener(this)
    }

    override fun onStop() {
        super.onStop()
        billingHelper.unregisterSubscribeListener(this)
    }

    /**
     * The EventBus annotation marks this method as the handler for SubscriptionRestoredEvent.
     */
    @Subscribe
    override fun onSubscriptionUpdated(event: SubscriptionRestoredEvent) {
        presenter.onSubscriptionUpdated()
    }

    fun setDarkTheme(darkTheme: Boolean) {
        isDarkTheme = darkTheme
    }

    private fun setPagerBackground(color: Int) {
        view_pager.setBackgroundColor(color)
    }

    /**
     * The header, the tab strip and the status bar share one colour, so each frame of the header
     * animator updates all three.
     */
    private fun setHeaderBackground(color: Int) {
        header_background_view.setBackgroundColor(color)
        tab_view_pager.setBackgroundColor(color)
        updateStatusBarColor(color)
    }

    private fun updateStatusBarColor(color: Int) {
        // Deferred until the fragment is started. The flag is what makes the window draw the
        // statusBarColor that is set here.
        lifecycleScope.launchWhenStarted {
            val activity = activity
            if (activity != null) {
                val window = activity.window
                window.statusBarColor = color
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            }
        }
    }

    private fun setHeaderTitleColor(color: Int) {
        header_title.setTextColor(color)
    }

    private fun setShadowViewBackground(color: Int) {
        shadow_view.setBackgroundColor(color)
    }

    private fun setBottomSheetBackground(color: Int) {
        bottom_sheet_background.setBackgroundColor(color)
    }

    private fun setBottomSheetShadow(color: Int) {
        bottom_sheet_container_shadow.setBackgroundColor(color)
    }

    /**
     * ArgbEvaluator blends each colour channel separately, so the colour moves smoothly from one
     * shade to another instead of through raw integer values.
     */
    private fun createColorAnimator(fromColor: Int, toColor: Int): ValueAnimator {
        return ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor)
    }

    /**
     * If the helper is already ready, the prices are filled now. Otherwise onBillingInitialized
     * runs later through the callback set here.
     */
    override fun initBillingHelper() {
        billingHelper = BillingHelper(requireActivity())
        billingHelper.setCallback(this)
        if (billingHelper.isReady) {
            onBillingInitialized()
        }
    }

    /**
     * Prices are shown only when both the monthly and yearly prices are non-empty and the activity
     * is still alive. For example, a yearly price of 60.00 and a monthly price of 6.00 give 5.00
     * per month for the yearly plan and 72.00 for twelve monthly payments.
     */
    override fun onBillingInitialized() {
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            if (!TextUtils.isEmpty(billingHelper.getPrice("yearly")) && !TextUtils.isEmpty(
                    billingHelper.getPrice("monthly")
                )
            ) {
                val monthPrice = billingHelper.getSkuDetails("monthly")
                val yearPrice = billingHelper.getSkuDetails("yearly")
                val pricePerYearInMonth = yearPrice.price / 12.0f.toDouble()
                val totalPricePerYear = monthPrice.price * 12.0f.toDouble()
                // The yearly SKU's currency code is used for all four prices. The symbol follows
                // the default format locale on API 24 and later, and the English locale on older
                // devices.
                val currency = Currency.getInstance(yearPrice.currencyCode)
                val currencySign: String = currency.getSymbol(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { Locale.getDefault(Locale.Category.FORMAT)
                    } else { Locale.ENGLISH })
                // An English currency format with the symbol blanked out yields only the number,
                // with the currency's grouping and fraction digits, for example "1,234.50". trim
                // then removes any spacing left where the symbol was.
                val numFormat = NumberFormat.getCurrencyInstance(Locale.ENGLISH)
                numFormat.currency = currency
                val decimalFormat = numFormat as DecimalFormat
                val s = decimalFormat.decimalFormatSymbols
                s.currencySymbol = ""
                decimalFormat.decimalFormatSymbols = s
                val monthFormattedPrice = numFormat.format(monthPrice.price).trim()
                val yearInMonthFormattedPrice = numFormat.format(pricePerYearInMonth).trim()
                val yearFormattedPrice = numFormat.format(yearPrice.price).trim()
                val totalYearFormattedPrice = numFormat.format(totalPricePerYear).trim()
                showPriceInfo(currencySign, monthFormattedPrice, yearInMonthFormattedPrice, yearFormattedPrice, totalYearFormattedPrice)
            }
        }
    }

    /**
     * Deferred until the fragment is started, so requireActivity is called while the fragment is
     * attached. The cancelled result goes back to whoever launched the activity.
     */
    override fun finishWithFail() {
        lifecycleScope.launchWhenStarted {
            requireActivity().setResult(Activity.RESULT_CANCELED)
            requireActivity().finish()
        }
    }

    /**
     * Deferred like finishWithFail, but it returns RESULT_OK before finishing.
     */
    override fun finishWithSuccess() {
        lifecycleScope.launchWhenStarted {
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
        }
    }

    /**
     * The downgrade screen's result returns through onActivityResult to the presenter, tagged with
     * this request code.
     */
    override fun startDowngradeToFree(requestCode: Int) {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(requireContext(), DowngradeToPersonalActivity::class.java)
            startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Falls back to a resource string when the price is null. The price gets 18sp, and the newline
     * plus the per-month text get 12sp; for "4.99", range 0..4 is 18sp and 4..end is 12sp. Each
     * call also sets the button's click listener again.
     */
    private fun setMonthlyPriceText(monthlyPrice: String?) {
        val monthPriceFormatter = monthlyPrice ?: getString(R.string.premium_price_plan_monthly_button_text_price)
        val perMonthString = getString(R.string.premium_price_plan_button_per_month)
        val spanText = SpannableStringBuilder()
        spanText.append(monthPriceFormatter).append("\n")
        spanText.setSpan(
            AbsoluteSizeSpan(18, true), 0, monthPriceFormatter.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        spanText.append(perMonthString)
        spanText.setSpan(
            AbsoluteSizeSpan(12, true), monthPriceFormatter.length, spanText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        monthly_subscription.setText(spanText, TextView.BufferType.SPANNABLE)
        monthly_subscription.setOnClickListener {
            onMonthlyPlanClick(it)
        }
    }

    /**
     * Works like setMonthlyPriceText, but for the yearly button, with its own fallback string and
     * click handler.
     */
    private fun setYearlyPriceText(yearlyPrice: String?) {
        val perMonthString = getString(R.string.premium_price_plan_button_per_month)
        val yearPriceFormatter = yearlyPrice ?: getString(R.string.premium_price_plan_yearly_button_text_price)
        val spanText = SpannableStringBuilder()
        spanText.append(yearPriceFormatter).append("\n")
        spanText.setSpan(
            AbsoluteSizeSpan(18, true), 0, yearPriceFormatter.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        spanText.append(perMonthString)
        spanText.setSpan(
            AbsoluteSizeSpan(12, true), yearPriceFormatter.length, spanText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE
        )
        yearly_subscription.setText(spanText, TextView.BufferType.SPANNABLE)
        yearly_subscription.setOnClickListener {
            onYearlyPlanClick(it)
        }
    }

    /**
     * Makes the first occurrence of the members-will-lose-data phrase bold. If the phrase is not
     * in the text, the text is returned without any style.
     */
    private fun buildWarningText(warningText: Int): Spannable {
        val text = SpannableStringBuilder(getString(warningText))
        val mention = getString(R.string.choose_plan_switch_members_will_lose_data)
        val indexOfMention = text.indexOf(mention)
        if (indexOfMention >= 0) {
            text.setSpan(
                StyleSpan(Typeface.BOLD), indexOfMention, mention.length + indexOfMention, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        return text
    }

    private fun hideBasicPlanWarning() {
        basic_plan_warning.visibility = View.GONE
    }

    private fun hidePremiumPlanWarning() {
        premium_plan_warning.visibility = View.GONE
    }

    private fun showBasicPlanWarning() {
        basic_plan_warning.visibility = View.VISIBLE
    }

    private fun showPremiumPlanWarning() {
        premium_plan_warning.visibility = View.VISIBLE
    }

    private fun showPriceInfo(
        currencySign: String,
        monthPriceFormatterText: String,
        yearInMonthFormattedPriceText: String,
        yearPriceFormatterText: String,
        totalYearPriceFormatterText: String
    ) {
        // The four price strings map to the monthly, yearly-per-month, yearly and
        // twelve-monthly-payments arguments, in that order.
        updatePriceTexts(
            currencySign,
            monthPriceFormatterText,
            yearInMonthFormattedPriceText,
            yearPriceFormatterText,
            totalYearPriceFormatterText
        )
    }

    /**
     * Runs in lifecycleScope, so the loading is cancelled when the fragment's lifecycle is
     * destroyed.
     */
    private fun onSharedGroupsListRequired() {
        lifecycleScope.launch {
            presenter.loadSharedGroups()
        }
    }

    private fun onTeamMembersListRequired() {
        lifecycleScope.launch {
            presenter.loadTeamMembers()
        }
    }

    /**
     * Action for slide 0. The slide actions below share one pattern: show one of the three button
     * groups, hide the other two, then set up the restore and back buttons. This one hides back
     * and sends basic clicks to the presenter.
     */
    private fun updateBasicSlideAsCurrentAfterSingleTrial() {
        basic_plan_group.visibility = View.VISIBLE
        if (premium_plan_group.visibility == View.VISIBLE) {
            premium_plan_group.visibility = View.GONE
        }
        if (team_plan_group.visibility == View.VISIBLE) {
            team_plan_group.visibility = View.GONE
        }
        restore_subscription_button.visibility = View.GONE
        back_button.visibility = View.GONE
        basic_plan_button.setOnClickListener {
            onBasicPlanButtonClick(it)
        }
    }

    /**
     * Action for slide 1. When restore is required, the premium buttons stay hidden and only the
     * restore button shows. The back icon depends on isDarkTheme, and the back button is tinted
     * green.
     */
    private fun updatePremiumSlideAsCurrentAfterSingleTrial() {
        if (restoreRequired) {
            premium_plan_group.visibility = View.GONE
            restore_subscription_button.visibility = View.VISIBLE
        } else {
            premium_plan_group.visibility = View.VISIBLE
            if (basic_plan_group.visibility == View.VISIBLE) {
                basic_plan_group.visibility = View.GONE
            }
            if (team_plan_group.visibility == View.VISIBLE) {
                team_plan_group.visibility = View.GONE
            }
            restore_subscription_button.visibility = View.GONE
        }
        back_button.setImageResource(if (isDarkTheme) R.drawable.ic_action_back_dark_theme else R.drawable.ic_close_black_24dp)
        back_button.supportImageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(back_button.context, R.color.palette_green))
        back_button.visibility = View.VISIBLE
    }

    /**
     * Action for slide 4. It uses the same group logic as after a single trial and also sets a
     * warning with its phrase in bold. The premium warning is hidden for owners without members
     * and shared groups, and shown otherwise. Back always uses the dark theme icon.
     */
    private fun updatePremiumSlideAsCurrentAfterTeamTrial() {
        if (restoreRequired) {
            premium_plan_group.visibility = View.GONE
            restore_subscription_button.visibility = View.VISIBLE
        } else {
            premium_plan_group.visibility = View.VISIBLE
            if (basic_plan_group.visibility == View.VISIBLE) {
                basic_plan_group.visibility = View.GONE
            }
            if (team_plan_group.visibility == View.VISIBLE) {
                team_plan_group.visibility = View.GONE
            }
            restore_subscription_button.visibility = View.GONE
        }
        val warningText = R.string.choose_plan_switch_premium_team_warning
        premium_plan_warning.setText(buildWarningText(warningText), TextView.BufferType.SPANNABLE)
        back_button.setImageResource(R.drawable.ic_action_back_dark_theme)
        back_button.supportImageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(back_button.context, R.color.palette_green))
        back_button.visibility = View.VISIBLE
        if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            hidePremiumPlanWarning()
            hideBasicPlanWarning()
        } else {
            showPremiumPlanWarning()
            hideBasicPlanWarning()
        }
    }

    /**
     * Action for slide 5. The team button opens team management, both warnings are hidden, and
     * back is tinted light blue.
     */
    private fun updateTeamSlideAsCurrentAfterTeamTrial() {
        team_plan_group.visibility = View.VISIBLE
        if (basic_plan_group.visibility == View.VISIBLE) {
            basic_plan_group.visibility = View.GONE
        }
        if (premium_plan_group.visibility == View.VISIBLE) {
            premium_plan_group.visibility = View.GONE
        }
        restore_subscription_button.visibility = View.GONE
        back_button.setImageResource(R.drawable.ic_action_back_dark_theme)
        back_button.supportImageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(back_button.context, R.color.palette_blue_light))
        basic_plan_warning.visibility = View.GONE
        premium_plan_warning.visibility = View.GONE
        back_button.visibility = View.VISIBLE
        team_plan_button.setText(R.string.team_trial_expired_manage_team)
        team_plan_button.setOnClickListener {
            onManageTeamClick(it)
        }
    }

    /**
     * Action for slide 2. The team button opens the create-team link. Unlike the team trial
     * variant, it leaves the warnings as they are.
     */
    private fun updateTeamSlideAsCurrentAfterSingleTrial() {
        team_plan_group.visibility = View.VISIBLE
        if (basic_plan_group.visibility == View.VISIBLE) {
            basic_plan_group.visibility = View.GONE
        }
        if (premium_plan_group.visibility == View.VISIBLE) {
            premium_plan_group.visibility = View.GONE
        }
        restore_subscription_button.visibility = View.GONE
        back_button.setImageResource(R.drawable.ic_action_back_dark_theme)
        back_button.supportImageTintList =
            ColorStateList.valueOf(ContextCompat.getColor(back_button.context, R.color.palette_blue_light))
        back_button.visibility = View.VISIBLE
        team_plan_button.setText(R.string.choose_plan_create_a_new_team)
        team_plan_button.setOnClickListener {
            onCreateTeamClick(it)
        }
    }

    /**
     * Action for slide 3. It sets the basic warning with its phrase in bold and shows it, unless
     * the owner has no members and no shared groups. Back is hidden.
     */
    private fun updateBasicFromTeamTrialSlideAsCurrentAfterTeamTrial() {
        basic_plan_group.visibility = View.VISIBLE
        if (premium_plan_group.visibility == View.VISIBLE) {
            premium_plan_group.visibility = View.GONE
        }
        if (team_plan_group.visibility == View.VISIBLE) {
            team_plan_group.visibility = View.GONE
        }
        basic_plan_warning.setText(
            buildWarningText(R.string.choose_plan_switch_basic_team_warning),
            TextView.BufferType.SPANNABLE
        )
        restore_subscription_button.visibility = View.GONE
        back_button.visibility = View.GONE
        basic_plan_button.setOnClickListener {
            onBasicPlanButtonClick(it)
        }
        if (expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS") {
            hidePremiumPlanWarning()
            hideBasicPlanWarning()
        } else {
            hidePremiumPlanWarning()
            showBasicPlanWarning()
        }
    }

    /**
     * Runs only for a new position or the very first call, and only for positions inside slides.
     * The six target colours are resolved once and then either applied directly or animated.
     */
    private fun selectTab(selectedTab: Int) {
        if ((presenter.selectedPlan != selectedTab || isInitialSelection) && selectedTab < slides.size) {
            presenter.selectedPlan = selectedTab

            // Colours are resolved against the application context, not the fragment's own
            // context.
            val context = TermiusApplication.getAppContext()

            val targetHeaderBackgroundColor = ContextCompat.getColor(context, slides[selectedTab].backgroundColor)
            val targetShadowBackgroundColor = ContextCompat.getColor(context, slides[selectedTab].shadowColor)
            val targetTextBackgroundColor = ContextCompat.getColor(context, slides[selectedTab].titleColor)
            val targetPagerContentBackgroundColor = ContextCompat.getColor(context, slides[selectedTab].contentBackgroundColor)
            val targetBottomBackgroundColor = ContextCompat.getColor(context, slides[selectedTab].bottomBackgroundColor)
            val targetBottomShadowColor = ContextCompat.getColor(context, slides[selectedTab].bottomShadowColor)

            // First selection: colours are applied directly, the slide's action sets up the bottom
            // sheet, and the flag is cleared so later calls animate.
            if (isInitialSelection) {
                setHeaderBackground(targetHeaderBackgroundColor)
                updateStatusBarLight(slides[selectedTab].isStatusBarLight)
                setShadowViewBackground(targetShadowBackgroundColor)
                setHeaderTitleColor(targetTextBackgroundColor)
                setPagerBackground(targetPagerContentBackgroundColor)
                setBottomSheetBackground(targetBottomBackgroundColor)
                setBottomSheetShadow(targetBottomShadowColor)
                slides[selectedTab].action()
                isInitialSelection = false
            } else {
                // Each animator starts from the previous targets stored in currentColors.
                val headerAnim = createColorAnimator(currentColors.headerBackgroundColor, targetHeaderBackgroundColor)
                val shadowAnim = createColorAnimator(currentColors.shadowColor, targetShadowBackgroundColor)
                val headerTextAnim = createColorAnimator(currentColors.titleColor, targetTextBackgroundColor)
                val pagerContentAnim = createColorAnimator(currentColors.contentBackgroundColor, targetPagerContentBackgroundColor)
                val bottomBackgroundAnim = createColorAnimator(currentColors.bottomBackgroundColor, targetBottomBackgroundColor)
                val bottomShadowAnim = createColorAnimator(currentColors.bottomShadowColor, targetBottomShadowColor)

                headerAnim.addUpdateListener {
                    setHeaderBackground(it.animatedValue as Int)
                }

                // Captured now so that the end listener uses this selection's value.
                val isStatusBarLight = slides[selectedTab].isStatusBarLight
                headerAnim.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animator: Animator) {
                    }

                    // The status bar icon style changes only when the header animation ends, not
                    // when it is cancelled.
                    override fun onAnimationEnd(animator: Animator) {
                        updateStatusBarLight(isStatusBarLight)
                    }

                    override fun onAnimationCancel(animator: Animator) {
                    }

                    override fun onAnimationStart(animator: Animator) {
                    }
                })
                shadowAnim.addUpdateListener {
                    setShadowViewBackground(it.animatedValue as Int)
                }
                headerTextAnim.addUpdateListener {
                    setHeaderTitleColor(it.animatedValue as Int)
                }
                pagerContentAnim.addUpdateListener {
                    setPagerBackground(it.animatedValue as Int)
                }
                bottomBackgroundAnim.addUpdateListener {
                    setBottomSheetBackground(it.animatedValue as Int)
                }
                bottomShadowAnim.addUpdateListener {
                    setBottomSheetShadow(it.animatedValue as Int)
                }

                // The earlier set is cancelled so that two sets never write to the same views.
                colorAnimatorSet?.cancel()

                colorAnimatorSet = AnimatorSet().apply {
                    playTogether(headerAnim, headerTextAnim, pagerContentAnim, shadowAnim,
                        bottomBackgroundAnim, bottomShadowAnim)
                    addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animator: Animator) {
                        }

                        override fun onAnimationEnd(animator: Animator) {
                        }

                        override fun onAnimationCancel(animator: Animator) {
                        }

                        // updatePageColor runs when the set starts, with the newly selected
                        // position.
                        override fun onAnimationStart(animator: Animator) {
                            lifecycleScope.launch {
                                updatePageColor(this@ChoosePlanFragment, selectedTab)
                            }
                        }

                    })
                    start()
                }
            }

            // Stored as targets right away. After a cancel, the next animation therefore starts
            // from these targets rather than from the colour on screen.
            currentColors = PlanColors(
                targetHeaderBackgroundColor,
                targetShadowBackgroundColor,
                targetTextBackgroundColor,
                targetPagerContentBackgroundColor,
                targetBottomBackgroundColor,
                targetBottomShadowColor
            )
        }
    }

    /**
     * Builds six slides keyed 0 to 5. Keys 0 to 2 are basic, premium and team after a single
     * trial; keys 3 to 5 look the same but have after-team-trial actions. After the icon, the
     * arguments are the text, background, shadow, title, content, bottom background and bottom
     * shadow colours, then the status bar flag.
     */
    private fun buildTabs(): SparseArray<PlanSlide> {
        val tabs = SparseArray<PlanSlide>()
        tabs.put(0, PlanSlide(
            0,
            getString(R.string.choose_plan_basic_tab_title),
            R.drawable.ic_basic_plan,
            R.color.palette_dark_grey_6,
            R.color.palette_light_grey_4,
            R.color.palette_light_grey_3,
            R.color.palette_light_grey_2,
            R.color.palette_light_grey_5,
            R.color.palette_light_grey_4,
            R.color.palette_light_grey_3,
            true,
            this::updateBasicSlideAsCurrentAfterSingleTrial))
        tabs.put(1,
            PlanSlide(
                1,
                getString(R.string.choose_plan_premium_tab_title),
                R.drawable.ic_premium_plan,
                R.color.palette_green,
                R.color.palette_dark_grey_2,
                R.color.palette_dark_grey_3,
                R.color.palette_dark_grey_6,
                R.color.palette_dark_grey_1,
                R.color.palette_dark_grey_2,
                R.color.palette_dark_grey_2,
                false,
                this::updatePremiumSlideAsCurrentAfterSingleTrial
            )
        )
        tabs.put(2,
            PlanSlide(
                2,
                getString(R.string.choose_plan_team_tab_title),
                R.drawable.ic_team_plan,
                R.color.palette_blue_light,
                R.color.palette_light_grey_7,
                R.color.palette_light_grey_4,
                R.color.palette_dark_grey_1,
                R.color.palette_white,
                R.color.palette_white,
                R.color.palette_light_grey_4,
                true,
                this::updateTeamSlideAsCurrentAfterSingleTrial
            )
        )
        tabs.put(3,
            PlanSlide(
                3,
                getString(R.string.choose_plan_basic_tab_title),
                R.drawable.ic_basic_plan,
                R.color.palette_dark_grey_6,
                R.color.palette_light_grey_4,
                R.color.palette_light_grey_3,
                R.color.palette_light_grey_2,
                R.color.palette_light_grey_5,
                R.color.palette_light_grey_4,
                R.color.palette_light_grey_3,
                true,
                this::updateBasicFromTeamTrialSlideAsCurrentAfterTeamTrial
            )
        )
        tabs.put(4,
            PlanSlide(
                4,
                getString(R.string.choose_plan_premium_tab_title),
                R.drawable.ic_premium_plan,
                R.color.palette_green,
                R.color.palette_dark_grey_2,
                R.color.palette_dark_grey_3,
                R.color.palette_dark_grey_6,
                R.color.palette_dark_grey_1,
                R.color.palette_dark_grey_2,
                R.color.palette_dark_grey_2,
                false,
                this::updatePremiumSlideAsCurrentAfterTeamTrial
            )
        )
        tabs.put(5,
            PlanSlide(
                5,
                getString(R.string.choose_plan_team_tab_title),
                R.drawable.ic_team_plan,
                R.color.palette_blue_light,
                R.color.palette_light_grey_7,
                R.color.palette_light_grey_4,
                R.color.palette_dark_grey_1,
                R.color.palette_white,
                R.color.palette_white,
                R.color.palette_light_grey_4,
                true,
                this::updateTeamSlideAsCurrentAfterTeamTrial
            )
        )
        return tabs
    }

    /**
     * Deferred until started. It copies slides into the pager adapter and starts the team data
     * loads if a team owner slide is present. Then it attaches, styles and links both pagers and
     * runs the current slide's action. It expects slides and expiredType to be set already.
     */
    override fun initViews() {
        lifecycleScope.launchWhenStarted {
            val tabsAdapter = TabsAdapter(slides, PageSelectedListener(this@ChoosePlanFragment))
            val tabIndex = getSelectedTabIndex()
            slidesPagerAdapter.slides.clear()
            slidesPagerAdapter.slides.addAll(slides)
            for (slide in slides) {
                // A team owner slide starts both loads; their results arrive through
                // updateSharedGroupsList and updateTeamMembersList.
                if (slide.viewType == 5) {
                    onSharedGroupsListRequired()
                    onTeamMembersListRequired()
                }
            }
            tab_view_pager.adapter = tabsAdapter
            // Up to three pages on each side stay laid out, so with at most seven slides every
            // page stays bound and the holder references stay usable.
            tab_view_pager.offscreenPageLimit = 3
            view_pager.adapter = slidesPagerAdapter
            view_pager.offscreenPageLimit = 3
            // The pager and the tab strip move to the same index without animation.
            switchCurrentPage(tabIndex, false)
            tab_view_pager.setCurrentItem(tabIndex, false)
            val isTablet = resources.getBoolean(R.bool.isTablet)
            // On phones the fade stops at offset 0.3, where alpha is 1 - 0.3/0.42, about 0.29. On
            // tablets it fades linearly and reaches 0 at offset 0.12.
            view_pager.setPageTransformer { page, position ->
                val absPosition = Math.abs(position)
                if (isTablet) {
                    page.alpha = 1.0f - absPosition / 0.12F
                } else {
                    page.alpha = 1.0f - (if (absPosition > 0.3f) 0.3f else absPosition) / 0.42F
                }
            }
            // On phones alpha bottoms out at 1 - 0.3/0.38, about 0.21. On tablets it reaches 0 at
            // offset 0.9. translationX pulls the neighbouring tabs inward: with a page width of
            // 400 and a tab_flow width of 100, the dark theme shifts 200 per unit of position and
            // the light theme 300.
            tab_view_pager.setPageTransformer { page, position ->
                val absPosition = Math.abs(position)
                if (isTablet) {
                    page.alpha = 1.0f - absPosition / 0.9F
                } else {
                    page.alpha = 1.0f - (if (absPosition > 0.3f) 0.3f else absPosition) / 0.38F
                }
                if (isDarkTheme) {
                    page.translationX = position * -(page.width - tab_flow.measuredWidth * 2.0f)
                } else {
                    page.translationX = position * -(page.width - tab_flow.measuredWidth * 2.0f * 0.5f)
                }
            }
            view_pager.registerOnPageChangeCallback(PageChangeCallback(this@ChoosePlanFragment))
            // Position changes reported by the synchronizer go to selectTab.
            PagerSynchronizer(view_pager, tab_view_pager) { position: Int ->
                selectTab(position)
            }.attach()
            // When a bottom sheet child appears, its neighbours animate into place. Children that
            // disappear go without animation.
            bottom_sheet_container.layoutTransition.enableTransitionType(LayoutTransition.CHANGE_APPEARING)
            bottom_sheet_container.layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING)
            bottom_sheet_container.layoutTransition.disableTransitionType(LayoutTransition.CHANGE_DISAPPEARING)
            back_button.setOnClickListener {
                presenter.onBackClicked()
            }
            // Runs the action of the page now shown, so the bottom sheet buttons match it.
            slides[view_pager.currentItem].action()
        }
    }

    fun updateStatusBarLight(isLight: Boolean) {
        lifecycleScope.launchWhenStarted {
            setStatusBarLight(isLight)
        }
    }

    /**
     * Before API 23 the light status bar flag does not exist, so nothing changes there.
     */
    private fun setStatusBarLight(isLight: Boolean) {
        val activity = activity ?: return
        val window = activity.window
        var flags = window.decorView.systemUiVisibility
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = if (isLight) {
                // The light flag makes the status bar icons dark, for use over light headers.
                flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                // We want to change tint color to white again.
                flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
            window.decorView.systemUiVisibility = flags
        }
    }

    override fun onPurchaseCompleted() {
        presenter.onProductPurchased()
    }

    /**
     * A purchase starts only when billing is ready, no subscription is active and a monthly price
     * is known. If a subscription is already active, a snackbar says so and the presenter is told.
     * In every other case nothing happens.
     */
    override fun subscribeMonthly() {
        if (billingHelper.isReady) {
            val activeSubscriptionId: CharSequence? = billingHelper.activeSubscriptionId
            if (activeSubscriptionId.isNullOrEmpty()) {
                val monthlyPrice: CharSequence? = billingHelper.getPrice("monthly")
                if (!monthlyPrice.isNullOrEmpty()) {
                    selectedPlan = "monthly"
                    billingHelper.purchaseSubscription("monthly")
                    return
                }
            }
        }
        if (!TextUtils.isEmpty(billingHelper.activeSubscriptionId)) {
            showRestoreRequiredAlert()
            presenter.onPlansShown()
        }
    }

    /**
     * Same rules as subscribeMonthly, applied to the yearly plan.
     */
    override fun subscribeYearly() {
        if (billingHelper.isReady) {
            val activeSubscriptionId: CharSequence? = billingHelper.activeSubscriptionId
            if (activeSubscriptionId.isNullOrEmpty()) {
                val yearlyPrice: CharSequence? = billingHelper.getPrice("yearly")
                if (!yearlyPrice.isNullOrEmpty()) {
                    selectedPlan = "yearly"
                    billingHelper.purchaseSubscription("yearly")
                    return
                }
            }
        }
        if (!TextUtils.isEmpty(billingHelper.activeSubscriptionId)) {
            showRestoreRequiredAlert()
            presenter.onPlansShown()
        }
    }

    /**
     * Passes activity results to the billing helper so it can complete purchase flows.
     */
    override fun billingHandleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        billingHelper.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * ids are keys from buildTabs. valueAt reads by index, which equals the key here because keys
     * 0 to 5 are inserted in ascending order. For example, ids [3, 4, 5] give the basic, premium
     * and team slides with their after-team-trial actions.
     */
    override fun initSlides(ids: ArrayList<Int>) {
        lifecycleScope.launchWhenStarted {
            val tabs = buildTabs()
            slides.clear()
            for (id in ids) {
                slides.add(tabs.valueAt(id))
            }
        }
    }

    private fun getSelectedTabIndex(): Int {
        // -1 means no position has been stored yet. Otherwise the stored position is reused.
        return if (presenter.selectedPlan != -1) {
            presenter.selectedPlan
        } else getDefaultTabIndex()
    }

    /**
     * Returns 0 for the light theme or fewer than two slides, 2 for either team owner type, and 1
     * otherwise. These are positions in slides, not buildTabs keys.
     */
    private fun getDefaultTabIndex(): Int {
        return when {
            !isDarkTheme || slides.size < 2 -> 0
            expiredType == "TRIAL_TEAM_OWNER"
                || expiredType == "TRIAL_TEAM_OWNER_WITHOUT_MEMBERS_AND_SHARED_GROUPS" -> 2
            else -> 1
        }
    }

    /**
     * Without the free plan, its buttons stay hidden.
     */
    override fun updateShowBasicPlan(showBasicPlan: Boolean) {
        // This only ever hides the group. Passing true leaves the current visibility unchanged.
        lifecycleScope.launchWhenStarted {
            if (!showBasicPlan) {
                basic_plan_group.visibility = View.GONE
            }
        }
    }

    override fun updateSharedGroupsList(sharedGroups: List<BaseGroupItem>) {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.updateSharedGroups(sharedGroups)
        }
    }

    override fun switchCurrentPage(position: Int, smoothScroll: Boolean) {
        lifecycleScope.launchWhenStarted {
            view_pager.setCurrentItem(position, smoothScroll)
        }
    }

    override fun updateTeamMembersList(teamMembers: List<TeamMember>) {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.updateTeamMembers(teamMembers)
        }
    }

    /**
     * Deferred until the fragment is started.
     */
    override fun updatePriceTexts(
        currency: String,
        monthlyPrice: String,
        yearlyMonthlyPrice: String,
        yearlyPrice: String,
        monthlyYearlyPrice: String
    ) {
        lifecycleScope.launchWhenStarted {
            // The call with the fragment as the first of six arguments resolves to a different
            // function, so it does not recurse into this override.
            updatePriceTexts(this@ChoosePlanFragment, currency, monthlyPrice, yearlyMonthlyPrice, yearlyPrice, monthlyYearlyPrice)
        }
    }

    override fun updateHeaderTitleText(text: String) {
        lifecycleScope.launchWhenStarted {
            header_title.text = text
        }
    }

    /**
     * Swaps the premium buttons for the restore button and sets restoreRequired, so later premium
     * slide actions keep the same state. A restore click needs both an active subscription id and
     * a purchased SKU. The SKU is mapped through toPlanPeriod, and "old" takes the legacy purchase
     * path. Otherwise a no-subscription snackbar is shown.
     */
    override fun replacePurchaseToRestoreButton() {
        lifecycleScope.launchWhenStarted {
            restoreRequired = true
            premium_plan_group.visibility = View.GONE
            restore_subscription_button.visibility = View.VISIBLE
            restore_subscription_button.setOnClickListener {
                val activeSubscriptionId = billingHelper.activeSubscriptionId
                val sku: String = billingHelper.purchasedSku
                val planPeriod = toPlanPeriod(sku)
                if (!TextUtils.isEmpty(activeSubscriptionId) && !TextUtils.isEmpty(sku)) {
                    if (planPeriod == "old") {
                        billingHelper.purchaseLegacySubscription()
                    } else {
                        billingHelper.purchaseSubscription(planPeriod)
                    }
                } else {
                    showNoSubscriptionFound()
                }
            }
        }
    }

    override fun showSharedGroupsFetchingError() {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.showSharedGroupsError()
        }
    }

    override fun showSharedGroupsFetchingNetworkError() {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.showSharedGroupsNetworkError()
        }
    }

    override fun showTeamMembersFetchingError() {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.showTeamMembersError()
        }
    }

    override fun showTeamMembersFetchingNetworkError() {
        lifecycleScope.launchWhenStarted {
            slidesPagerAdapter.showTeamMembersNetworkError()
        }
    }

    /**
     * These confirmation dialogs can be cancelled, so dismissing one with back or an outside tap
     * calls neither listener. The monthly and yearly dialogs use the dark style; the basic dialog
     * uses ChoosePlanAlertDialogTheme.
     */
    override fun showSwitchToPremiumMonthlyConfirmation(
        title: String,
        message: String,
        positiveClickListener: DialogInterface.OnClickListener,
        negativeClickListener: DialogInterface.OnClickListener
    ) {
        lifecycleScope.launchWhenStarted {
            val killBackgroundDialog = MaterialAlertDialogBuilder(requireContext(), R.style.ChoosePlanAlertDialogTheme_Dark)
            killBackgroundDialog.setTitle(title).setMessage(message).setCancelable(true)
            killBackgroundDialog.setPositiveButton(R.string.trial_expired_continue_button, positiveClickListener)
            killBackgroundDialog.setNegativeButton(R.string.cancel, negativeClickListener)
            killBackgroundDialog.show()
        }
    }

    override fun showSwitchToPremiumYearlyConfirmation(
        title: String,
        message: String,
        positiveClickListener: DialogInterface.OnClickListener,
        negativeClickListener: DialogInterface.OnClickListener
    ) {
        lifecycleScope.launchWhenStarted {
            val killBackgroundDialog = MaterialAlertDialogBuilder(requireContext(), R.style.ChoosePlanAlertDialogTheme_Dark)
            killBackgroundDialog.setTitle(title).setMessage(message).setCancelable(true)
            killBackgroundDialog.setPositiveButton(R.string.trial_expired_continue_button, positiveClickListener)
            killBackgroundDialog.setNegativeButton(R.string.cancel, negativeClickListener)
            killBackgroundDialog.show()
        }
    }

    override fun showSwitchToBasicConfirmation(
        title: String,
        message: String,
        positiveClickListener: DialogInterface.OnClickListener,
        negativeClickListener: DialogInterface.OnClickListener
    ) {
        lifecycleScope.launchWhenStarted {
            val killBackgroundDialog = MaterialAlertDialogBuilder(requireContext(), R.style.ChoosePlanAlertDialogTheme)
            killBackgroundDialog.setTitle(title).setMessage(message).setCancelable(true)
            killBackgroundDialog.setPositiveButton(R.string.trial_expired_continue_button, positiveClickListener)
            killBackgroundDialog.setNegativeButton(R.string.cancel, negativeClickListener)
            killBackgroundDialog.show()
        }
    }

    /**
     * Deferred until started, and anchored to the bottom sheet container.
     */
    fun showRestoreRequiredAlert() {
        lifecycleScope.launchWhenStarted {
            SnackbarHelper.createSnackbar(
                requireContext(),
                bottom_sheet_container,
                R.string.subscription_purchased_already,
                Snackbar.LENGTH_LONG
            )
                .show()
        }
    }

    /**
     * Deferred like initSlides. It must be applied before initViews reads expiredType through
     * getDefaultTabIndex and the slide actions.
     */
    override fun initExpiredType(expiredType: String) {
        lifecycleScope.launchWhenStarted {
            this@ChoosePlanFragment.expiredType = expiredType
        }
    }
}
