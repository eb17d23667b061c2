/*
 * Shows the S3 buckets for stored AWS credentials in a grid. The fragment acts as the view for a
 * presenter scoped to itself. It reads the credentials from a view model scoped to the activity.
 * In onResume it hands all three values to the presenter. The presenter reports back through
 * showLoading, showBuckets, clearBuckets and showNetworkUnreachable, and these toggle the
 * swipe-refresh spinner and the empty hint. Tapping a bucket forwards it to the selection
 * listener. The forget menu item confirms, clears the shared credentials and swaps in the import
 * fragment. onCreate must set up the presenter and view model, and onViewCreated must build the
 * adapter, before onResume or presenter callbacks touch them.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.content.DialogInterface
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.EmptyHintController
import com.server.auditor.ssh.client.fragments.GridLayoutManagerComponent
import com.server.auditor.ssh.client.fragments.containers.MultiSwipeRefreshLayout
import com.server.auditor.ssh.client.fragments.hostngroups.CheckedChangeListener
import com.server.auditor.ssh.client.fragments.hostngroups.HostBucketsView
import com.server.auditor.ssh.client.fragments.hostngroups.SpacingItemDecoration
import com.server.auditor.ssh.client.fragments.hostngroups.buckets.BucketSelectionCallbacks
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.widget.SwipeRefreshHelper

class S3BucketsFragment : Fragment(), S3BucketsContract.S3BucketsView, HostBucketsView {

    companion object Factory {

        /**
         * The listener is set directly on the new instance, and the same listener is later handed
         * to the import fragment when the credentials are forgotten.
         */
        fun newInstance(listener: BucketSelectionCallbacks.BucketSelectionListener?) =
                S3BucketsFragment().apply {
                    selectionListener = listener
                }
    }

    private val loadingHelper = EmptyHintController()
    /**
     * onCreateView checks that this is non-zero before inflating the empty-state layout.
     */
    private val emptyLayoutId: Int = R.layout.buckets_empty_layout
    private val recyclerHelper = GridLayoutManagerComponent()

    /**
     * A pull-to-refresh only delegates to the presenter; the spinner stops when it later calls
     * showBuckets or clearBuckets.
     */
    private val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        onRefreshRequested()
    }

    private lateinit var adapter: BucketsAdapter

    private var selectionListener: BucketSelectionCallbacks.BucketSelectionListener? = null

    private lateinit var awsCredentialsViewModel: AwsCredentialsViewModel
    private lateinit var s3BucketsPresenter: S3BucketsContract

    /**
     * Replacing the shared container removes this fragment, so the import screen takes its place.
     */
    private fun showImportFragment() {
        parentFragmentManager.beginTransaction()
                .replace(R.id.container, AwsImportFragment.newInstance(selectionListener))
                .commit()
    }

    /**
     * which is ignored. Clearing the activity-scoped credentials affects every fragment that reads
     * the same view model.
     */
    private fun onForgetConfirmed(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        awsCredentialsViewModel.clearAwsCredentials()
        showImportFragment()
    }

    private fun onRefreshRequested() {
        s3BucketsPresenter.onRefresh()
    }

    private fun setupRecyclerView() {
        // Grid spacing comes from dimension resources, and the same padding value is applied to
        // all four sides below.
        val horizontalSpace = resources.getDimensionPixelSize(R.dimen.horizontal_space_grid)
        val verticalSpace = resources.getDimensionPixelSize(R.dimen.vertical_space_grid)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(SpacingItemDecoration(horizontalSpace, verticalSpace))

        val dimension = resources.getDimension(R.dimen.recycler_padding_right_left).toInt()

        requireView().findViewById<RecyclerView>(R.id.recycler_view).setPadding(dimension, dimension, dimension, dimension)

        // The adapter gets this fragment as its HostBucketsView, so item clicks come back to the
        // onItem* methods.
        adapter = BucketsAdapter(this)

        // Attaches the grid layout manager; onDestroyView detaches it before the view goes away.
        recyclerHelper.attach(activity, requireView().findViewById(R.id.recycler_view))

        requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = DefaultItemAnimator()
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }


    override fun showLoading() {
        // Hides the empty hint while a request runs, so the hint and the spinner never show
        // together.
        loadingHelper.updateVisibility(false, null)
        requireView().findViewById<MultiSwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
    }

    override fun showNetworkUnreachable() {
        Toast.makeText(context, R.string.network_is_unreachable, Toast.LENGTH_SHORT).show()
    }

    //Click listeners

    override fun onItemLongClick(position: Int, touchPoint: Point, checkedChangeListener: CheckedChangeListener): Boolean {
        // Returning false leaves the long click unconsumed; this screen has no selection mode.
        return false
    }

    override fun onItemClick(position: Int, checkedChangeListener: CheckedChangeListener) {
        // The cast holds because showBuckets only ever adds BucketItem entries. With a null
        // listener the tap does nothing.
        selectionListener?.onBucketSelected((adapter.items[position] as BucketsAdapter.BucketItem).bucket)
    }

    override fun onItemSelectClick(position: Int, checkedChangeListener: CheckedChangeListener): Boolean {
        return false
    }

    // Fragment lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The presenter is scoped to this fragment, so it survives configuration changes; create
        // attaches this fragment as its view.
        s3BucketsPresenter = ViewModelProvider(this).get(S3BucketsPresenterImpl::class.java)
        s3BucketsPresenter.create(this)

        // If no activity is attached, the credentials view model stays uninitialized, and onResume
        // and the forget action would then fail on access.
        activity?.let {
            awsCredentialsViewModel = ViewModelProvider(it).get(AwsCredentialsViewModel::class.java)
        }
        // The menu offers to forget the stored credentials.
        setHasOptionsMenu(true)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.aws_import_menu, menu)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The root layout holds a content_frame into which the recycler layout is inflated.
        val view = inflater.inflate(R.layout.grid_view_layout, container, false)

        val fragmentContainer: View = view.findViewById(R.id.content_frame)
        // Because a root is given, inflate attaches the layout and returns content_frame itself,
        // which is then searched for the empty container.
        val contentView = inflater.inflate(R.layout.known_hosts_recycler_fragment, fragmentContainer as FrameLayout) as ViewGroup
        val emptyContainer = contentView.findViewById<ViewGroup>(R.id.empty_view_container)
        // The empty hint is bound only when the layout has a container for it; otherwise
        // updateVisibility calls have no view to show.
        if (emptyLayoutId != 0 && emptyContainer != null) {
            val emptyLayout = inflater.inflate(emptyLayoutId, emptyContainer)
            loadingHelper.bind(emptyLayout)
            loadingHelper.setHintResId(R.string.empty_hint_s3_buckets)
        }

        return view
    }

    override fun onDestroyView() {
        // Detaches the layout helper before super, while the recycler view still exists.
        recyclerHelper.detach()
        super.onDestroyView()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.forget_aws_credentials) {
            // The confirm dialog invokes the lambda, which dismisses the dialog and performs the
            // forget. Returning true marks the item handled.
            ConfirmDialogs.show(activity) { dialog, which -> onForgetConfirmed(dialog, which) }
            return true
        }
        return false
    }

    override fun onResume() {
        super.onResume()
        val accessKey = awsCredentialsViewModel.accessKeyLiveData.value
        val secretKey = awsCredentialsViewModel.secretKeyLiveData.value
        val region = awsCredentialsViewModel.regionLiveData.value
        // If any of the three values is missing, no request is made and the spinner stays off.
        if (accessKey != null && secretKey != null && region != null) {
            s3BucketsPresenter.onResume(accessKey, secretKey, region)
            requireView().findViewById<MultiSwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SwipeRefreshHelper.setup(requireView().findViewById(R.id.swipeRefreshLayout))
        // Only the recycler view is registered as swipeable, so pull-to-refresh works when the
        // grid is scrolled to the top.
        requireView().findViewById<MultiSwipeRefreshLayout>(R.id.swipeRefreshLayout).setSwipeableChildren(R.id.recycler_view)
        requireView().findViewById<MultiSwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(refreshListener)
        setupRecyclerView()
    }

    //Loading

    override fun clearBuckets() {
        // An empty result shows the hint (true) and stops the spinner.
        adapter.items.clear()
        adapter.notifyDataSetChanged()
        loadingHelper.updateVisibility(true, null)
        requireView().findViewById<MultiSwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }

    override fun showBuckets(buckets: List<HostBucketWrapper>) {
        adapter.items.clear()
        // Each bucket is wrapped in a BucketItem and the whole list is redrawn, replacing any
        // earlier results.
        buckets.forEach { adapter.items.add(BucketsAdapter.BucketItem(it)) }
        adapter.notifyDataSetChanged()
        loadingHelper.updateVisibility(false, null)
        requireView().findViewById<MultiSwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
    }
}
