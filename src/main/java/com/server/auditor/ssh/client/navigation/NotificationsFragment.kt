/*
 * Shows notifications in a swipe-to-refresh list and passes the user's actions on them to a
 * presenter that is shared with the host activity. The presenter comes from the activity's
 * ViewModelProvider in onCreate, and onViewCreated registers this fragment as its view. initViews
 * builds the adapter and then collects the presenter's NotificationsState flow, which toggles the
 * refresh spinner and replaces the list items. Action-button clicks go from the adapter back to
 * the presenter, which responds through the view callbacks: button states, per-item errors,
 * snackbars and screens to launch. The adapter is lateinit, so the click handler, the data
 * observer and the adapter callbacks need setupRecyclerView to have run first.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.clans.fab.FloatingActionButton
import com.github.clans.fab.FloatingActionMenu
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.analytics.NotificationsRepository.NotificationsState
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.fragments.base.BaseConnectionFragment
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.NewCryptoActivity
import com.server.auditor.ssh.client.navigation.notifications.survey.TeamSurveyArgs
import com.server.auditor.ssh.client.interfaces.ConnectionStateListener
import com.server.auditor.ssh.client.recycler.NotificationsAdapter
import com.server.auditor.ssh.client.utils.SnackbarHelper
import com.server.auditor.ssh.client.widget.ProgressButton
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class NotificationsFragment : BaseConnectionFragment(), ConnectionStateListener,
    NotificationsPresenter.NotificationsPresenterView {

    /**
     * Handed to the adapter as its click callback; if getItem returns null for the position, the
     * click is dropped and the presenter is not called. The action id is forwarded unchanged,
     * including null.
     */
    private val actionClickHandler: (Int, Int?) -> Unit = { position, actionId ->
        adapter.getItem(position)?.let { item ->
            presenter.onActionButtonClicked(item, actionId)
        }
    }

    /**
     * Recomputes the empty state whenever the item count can change: a full reset, an insert or a
     * removal. Moves and in-place changes keep the count, so they need no override.
     */
    private val dataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            setEmptyStateVisibility(adapter.itemCount == 0)
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            super.onItemRangeInserted(positionStart, itemCount)
            setEmptyStateVisibility(adapter.itemCount == 0)
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            super.onItemRangeRemoved(positionStart, itemCount)
            setEmptyStateVisibility(adapter.itemCount == 0)
        }
    }

    /**
     * Assigned only in setupRecyclerView; any earlier access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: NotificationsAdapter
    private lateinit var presenter: NotificationsPresenter

    override fun getTitleResId() = R.string.notifications_label

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The provider is keyed on the activity, so this fragment shares the instance with the
        // activity and keeps it across fragment recreation. The assignment requires
        // NotificationsFragmentViewModel to implement NotificationsPresenter.
        presenter = ViewModelProvider(requireActivity())[NotificationsFragmentViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // The inflated notifications layout is not attached to the container; it is wrapped in the
        // scroll-with-background layout using the no-top-margin dimension.
        val baseLayout = wrapInScrollContainer(
            inflater.inflate(
                R.layout.notifications_fragment_layout, container,
                false
            ),
            R.layout.base_scroll_fragment_with_bg,
            R.dimen.layout_util_no_top_margin
        )
        return baseLayout
    }

    override fun onResume() {
        super.onResume()
        presenter.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers this fragment with the presenter only after the base view setup is done.
        presenter.onViewCreated(this)
    }

    override fun initViews() {
        // Waits until the lifecycle is at least STARTED before touching requireView and building
        // the list.
        lifecycleScope.launchWhenStarted {
            setupRecyclerView()

            // Must come after setupRecyclerView, because a Loaded state writes straight into the
            // adapter.
            initNotificationsObserver()

            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout).apply {
                setOnRefreshListener {
                    presenter.onSwipeToRefreshGesture()
                }
            }

            SwipeRefreshHelper.setup(requireView().findViewById(R.id.swipe_refresh_layout))
        }
    }

    private fun initNotificationsObserver() {
        lifecycleScope.launch {
            // Bound to the view lifecycle: collection is cancelled when the view drops below
            // STARTED and restarts from the flow when it returns.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                presenter.notifications.collect { state ->
                    when(state) {
                        // Loading turns the spinner on, and Loaded turns it off and replaces the
                        // items. Any other state is ignored and leaves the spinner as it is.
                        NotificationsState.Loading -> {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                                .isRefreshing = true
                        }
                        is NotificationsState.Loaded -> {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
                                .isRefreshing = false
                            adapter.setItems(state.items)
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    private fun setupRecyclerView() {
        adapter = NotificationsAdapter(actionClickHandler)
        // Registered before any items are set, so the first setItems already updates the
        // empty-state texts.
        adapter.registerAdapterDataObserver(dataObserver)

        requireView().findViewById<RecyclerView>(R.id.notifications_list).let {
            it.adapter = adapter
        }

        requireView().findViewById<RecyclerView>(R.id.notifications_list).layoutManager = LinearLayoutManager(context)
        val horizontalSpacing = resources.getDimensionPixelSize(R.dimen.horizontal_space_grid)
        requireView().findViewById<RecyclerView>(R.id.notifications_list).addItemDecoration(
            SpacingItemDecoration(0,  horizontalSpacing)
        )
    }

    private fun setEmptyStateVisibility(itemsEmpty: Boolean) {
        // Both texts show only when the adapter has zero items. With one or more items, both are
        // GONE.
        requireView().findViewById<View>(R.id.you_up_to_date_text).visibility = if (itemsEmpty) View.VISIBLE else View.GONE
        requireView().findViewById<View>(R.id.check_back_later_text).visibility = if (itemsEmpty) View.VISIBLE else View.GONE
    }

    private fun showErrorSnackBar(msg: String) {
        // Deferred until STARTED; if the fragment has no view by then, no snackbar is shown.
        lifecycleScope.launchWhenStarted {
            view?.let {
                SnackbarHelper.make(
                    it.context,
                    it,
                    msg,
                    Snackbar.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Clears the activity's floating action menu and hides its button without animation. It then
     * resets the single FAB to the add icon, hides it and leaves it enabled.
     */
    override fun resetFloatingActions() {
        this.activity?.findViewById<View>(R.id.floating_action_menu)?.let { view ->
            (view as? FloatingActionMenu)?.apply {
                removeAllMenuButtons()
                hideMenuButton(false)
            }
        }
        this.activity?.findViewById<View>(R.id.floating_action_button)?.let { view ->
            (view as? FloatingActionButton)?.apply {
                setImageResource(R.drawable.fab_add)
                hide(false)
                isEnabled = true
            }
        }
    }

    override fun showNetworkErrorMessage() {
        lifecycleScope.launchWhenStarted {
            showErrorSnackBar(getString(R.string.toast_internet_available))
        }
    }

    /**
     * The update waits for STARTED and is applied by position, so it targets whatever item sits at
     * that index then.
     */
    override fun updateNotificationButtonStateById(position: Int, state: ProgressButton.ButtonState) {
        lifecycleScope.launchWhenStarted {
            adapter.updateButtonState(position, state)
        }
    }

    override fun openTeamSurveyScreen(position: Int, termsVersion: Int, title: String, description: String) {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(
                requireActivity(),
                FragmentNavigationContainerActivity::class.java
            )
            intent.action = "teamSurveyFeature"
            // Only the position, description and terms version go into the bundle; the intent
            // action picks the container's screen.
            val argsBuilder = TeamSurveyArgs.Builder(position, description, termsVersion)
            intent.putExtras(argsBuilder.build().toBundle())
            requireActivity().startActivity(intent)
        }
    }

    override fun openNewCryptoMigration(position: Int) {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(requireActivity(), NewCryptoActivity::class.java)
            // The position is passed under the "action_id" extra.
            intent.putExtra("action_id", position)
            requireActivity().startActivity(intent)
        }
    }

    override fun showErrorMessageForNotification(position: Int) {
        lifecycleScope.launchWhenStarted {
            // Shows the fixed team-data access failure text on the item at this position.
            adapter.setErrorMessage(position,
                getString(R.string.failed_granting_access_to_team_data))
        }
    }

    override fun hideErrorMessageForNotification(position: Int) {
        lifecycleScope.launchWhenStarted {
            // Passing null clears the item's error message.
            adapter.setErrorMessage(position, null)
        }
    }
}
