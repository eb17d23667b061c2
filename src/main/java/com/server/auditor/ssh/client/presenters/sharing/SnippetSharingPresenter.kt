/*
 * Loads the unshared snippets once, on first attach, and keeps the picked ids in a set that
 * remembers insertion order, so Share passes them in the order they were first picked.
 */
package com.server.auditor.ssh.client.presenters.sharing

import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.sharing.SnippetSharingView
import moxy.MvpPresenter

/**
 * Picking snippets to share: the snippets not shared yet; Share shares the picked ones.
 */
class SnippetSharingPresenter : MvpPresenter<SnippetSharingView>() {

    private val selectedIds = LinkedHashSet<Long>()

    override fun onFirstViewAttach() {
        viewState.initViews(AppDependencies.getInstance().snippetDbAdapter.getItemListWhichNotDeleted()
            .filter { !it.isShared }.map { SnippetItem(it) })
    }

    fun onToggleItemId(id: Long) {
        // remove reports whether the id was present, so one call both unpicks and decides whether
        // to add it.
        if (!selectedIds.remove(id)) {
            selectedIds.add(id)
        }
    }

    fun onClickShare() {
        if (selectedIds.isNotEmpty()) {
            viewState.navigateSnippetSharingProcessScreen(selectedIds.toLongArray())
        }
    }

    fun onClickBack() {
        viewState.navigateBack()
    }
}
