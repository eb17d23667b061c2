/*
 * Holds two pieces of state, the toggled group ids and the trimmed search text, and derives the
 * view from them. Typing rebuilds only the list and toggling refreshes only the Share button, so
 * picks made before a search still count after it. The selection array itself is handed to the
 * view in initViews before the first list is sent.
 */
package com.server.auditor.ssh.client.presenters.sharing

import android.util.LongSparseArray
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.fragments.hostngroups.BaseGroupItem
import com.server.auditor.ssh.client.utils.sync.GroupSharingRequest
import com.server.auditor.ssh.client.view.sharing.groups.MultipleGroupPickerView
import moxy.MvpPresenter

/**
 * Picking several groups to share: the groups not shared yet (top level), narrowed to the titles
 * that hold the search text; Share is enabled while at least one is picked and shares the picks.
 */
class MultipleGroupPickerPresenter : MvpPresenter<MultipleGroupPickerView>() {

    /**
     * Untoggling stores false rather than removing the key, so readers must check the value, as
     * selectedIds does.
     */
    private val selectedGroupIdArray = LongSparseArray<Boolean>()
    private var query = ""

    override fun onFirstViewAttach() {
        viewState.initViews(selectedGroupIdArray)
        updateList()
        updateShareButton()
    }

    fun onTextQueryChanged(text: String) {
        query = text.trim()
        updateList()
    }

    fun onToggleItemId(id: Long) {
        // A missing id reads as false, so the first toggle picks it: id 7 goes from absent to
        // true, then to false.
        selectedGroupIdArray.put(id, !selectedGroupIdArray.get(id, false))
        updateShareButton()
    }

    fun onClickBack() {
        viewState.navigateBack()
    }

    fun onClickShare() {
        val ids = selectedIds()
        if (ids.isNotEmpty()) {
            viewState.navigateShare(ids)
        }
    }

    private fun selectedIds(): LongArray =
        (0 until selectedGroupIdArray.size()).filter { selectedGroupIdArray.valueAt(it) }.map { selectedGroupIdArray.keyAt(it) }.toLongArray()

    private fun updateShareButton() {
        if (selectedIds().isEmpty()) viewState.disableShareButton() else viewState.enableShareButton()
    }

    private fun updateList() {
        // Keeps top-level, unshared groups whose title holds the query ignoring case; a null title
        // counts as empty, so it matches only an empty query. Each kept group gets its nested host
        // count before it is wrapped.
        val items = AppDependencies.getInstance().groupDbAdapter.getItemListWhichNotDeleted()
            .filter { it.parentGroupId == null && !it.isShared && it.title.orEmpty().contains(query, ignoreCase = true) }
            .map { group -> group.countAllNestedHosts = GroupSharingRequest.countNestedHosts(group.idInDatabase); BaseGroupItem(group) }
        viewState.updateList(items.toMutableList())
    }
}
