/*
 * Lets the user pick several host groups from a searchable list and then share them. The presenter
 * drives the screen: it calls initViews with the selection map, then pushes filtered items through
 * updateList, toggles the share button, and asks for navigation. Query edits, row taps, back and
 * share clicks flow back to the presenter. Each view callback is wrapped in launchWhenResumed, so
 * views are only touched while the fragment is resumed. The adapter only reads the selection map
 * it is given and reports each toggle to the presenter by group id.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.text.Editable
import android.text.TextWatcher
import android.util.LongSparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.hostngroups.BaseGroupItem
import com.server.auditor.ssh.client.fragments.hostngroups.SwivelCheckView
import com.server.auditor.ssh.client.icons.OsIconProvider
import com.server.auditor.ssh.client.presenters.sharing.MultipleGroupPickerPresenter
import com.server.auditor.ssh.client.view.sharing.groups.MultipleGroupPickerView
import java.text.MessageFormat
import moxy.MvpAppCompatFragment
import moxy.ktx.MoxyKtxDelegate

class ShareMultipleGroupsWithSearch : MvpAppCompatFragment(R.layout.multiple_group_sharing_picker_layout),
    MultipleGroupPickerView {

    /**
     * Assigned only in initViews, so updateList must not run before initViews has created it.
     */
    private lateinit var adapter: SelectableGroupAdapter

    /**
     * The delegate gets the presenter from mvpDelegate under this tag and uses PresenterFactory to
     * build it.
     */
    private val presenter by MoxyKtxDelegate(mvpDelegate, MultipleGroupPickerPresenter::class.java.name + ".presenter", PresenterFactory)

    override fun navigateShare(groupIdArray: LongArray) {
        // Defers navigation until the fragment is resumed, so no navigation happens while it is
        // stopped.
        lifecycleScope.launchWhenResumed {
            val action =
                ShareMultipleGroupsWithSearchDirections.actionShareMultipleGroupsWithSearchToMultipleGroupSharingProcessFragment(
                    groupIdArray
                )
            findNavController().navigate(action)
        }
    }

    override fun navigateBack() {
        lifecycleScope.launchWhenResumed {
            // navigateUp returns false when the graph has no entry to go back to; finishing the
            // activity still leaves the screen.
            if (!findNavController().navigateUp()) {
                requireActivity().finish()
            }
        }
    }

    override fun enableShareButton() {
        lifecycleScope.launchWhenResumed {
            (view?.findViewById<View>(R.id.share_groups_button) as MaterialButton).apply {
                // Enabled here and disabled below only when the presenter asks, so the button
                // state follows the presenter's selection rules.
                isEnabled = true
            }
        }
    }

    override fun updateList(items: MutableList<BaseGroupItem>) {
        lifecycleScope.launchWhenResumed {
            // Replaces the whole list in place; with no diffing, notifyDataSetChanged rebinds
            // every row.
            adapter.list.clear()
            adapter.list.addAll(items)
            adapter.notifyDataSetChanged()
        }
    }

    override fun initViews(selectedGroupIdArray: LongSparseArray<Boolean>) {
        lifecycleScope.launchWhenResumed {
            // The adapter reads checked state from the presenter's array; taps only report the id
            // and do not write to it here.
            adapter = SelectableGroupAdapter(selectedGroupIdArray) { id -> presenter.onToggleItemId(id) }
            (view?.findViewById<View>(R.id.pick_groups_list) as RecyclerView).apply {
                adapter = this@ShareMultipleGroupsWithSearch.adapter
                layoutManager = LinearLayoutManager(context)
            }

            (view?.findViewById<View>(R.id.query_input) as TextView).apply {
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    // Every edit sends the full current text, with a null Editable sent as an
                    // empty string.
                    override fun afterTextChanged(s: Editable?) { presenter.onTextQueryChanged(s?.toString() ?: "") }
                })
            }

            (view?.findViewById<View>(R.id.back_button) as AppCompatImageView).apply {
                setOnClickListener { presenter.onClickBack() }
            }
            (view?.findViewById<View>(R.id.share_groups_button) as MaterialButton).apply {
                setOnClickListener { presenter.onClickShare() }
            }
        }
    }

    override fun disableShareButton() {
        lifecycleScope.launchWhenResumed {
            (view?.findViewById<View>(R.id.share_groups_button) as MaterialButton).apply {
                isEnabled = false
            }
        }
    }

    private class GroupViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class SelectableGroupAdapter(
        private val selectedGroupIdArray: LongSparseArray<Boolean>,
        private val onToggleItemId: (Long) -> Unit
    ) : RecyclerView.Adapter<GroupViewHolder>() {

        /**
         * Mutated directly by updateList rather than through adapter methods.
         */
        val list = ArrayList<BaseGroupItem>()

        init {
            // Item ids are group database ids (see getItemId), letting RecyclerView keep rows
            // matched across full refreshes.
            setHasStableIds(true)
        }

        fun isGroupSelected(position: Int): Boolean {
            val id = list[position].groupItem.idInDatabase
            // Ids missing from the array count as unselected.
            return selectedGroupIdArray.get(id, false)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.multiple_group_picker_recycler_item, parent, false)
            val holder = GroupViewHolder(view)
            // One listener serves both the row and its check view, so tapping either toggles the
            // same group.
            val onClickListener = View.OnClickListener { onItemClicked(holder) }
            view.setOnClickListener(onClickListener)
            view.findViewById<SwivelCheckView>(R.id.swivel_check).setOnClickListener(onClickListener)

            return holder
        }

        fun onItemClicked(holder: GroupViewHolder) {
            val absoluteAdapterPosition = holder.absoluteAdapterPosition
            // The holder has no position while it is being removed or before layout; such taps are
            // ignored.
            if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return
            // Flips the check view at once instead of rebinding; for example, a tap on position 2
            // holding group id 57 flips that row and calls onToggleItemId(57).
            holder.itemView.findViewById<SwivelCheckView>(R.id.swivel_check).toggle()
            onToggleItemId(getItemId(absoluteAdapterPosition))
        }

        override fun onBindViewHolder(holder: GroupViewHolder, position: Int) {
            val item = list[position].groupItem
            holder.itemView.findViewById<AppCompatImageView>(R.id.imageView).setImageDrawable(
                OsIconProvider.getDrawableIcon(holder.itemView.context)
            )
            // The plural pattern resource is filled with the nested host count through
            // MessageFormat.
            holder.itemView.findViewById<AppCompatTextView>(R.id.footer_text).text = MessageFormat.format(
                holder.itemView.context.resources.getString(R.string.hosts_plurals),
                item.countAllNestedHosts
            )
            holder.itemView.findViewById<AppCompatTextView>(R.id.header_text).text = item.title
            // Checked state is set on every bind from the selection array, because a recycled view
            // still shows its previous row's state.
            holder.itemView.findViewById<SwivelCheckView>(R.id.swivel_check).setChecked(isGroupSelected(position), false)
        }

        override fun getItemCount(): Int = list.size
        /**
         * Also supplies the id passed to onToggleItemId, so toggles are keyed by database id, not
         * position.
         */
        override fun getItemId(position: Int): Long = list[position].groupItem.idInDatabase
    }
}
