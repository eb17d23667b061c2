/*
 * Reads the ids from its arguments when items bind and shares every snippet found. It then shares
 * groups one at a time through SharingHelper, starting the next group only from the previous
 * group's success callback. Any confirmation or host choice that SharingHelper asks for is
 * accepted at once. When the work ends, the fragment starts a full sync, sets RESULT_OK and
 * finishes the activity; an error instead leaves the screen open with the message shown as a row.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.app.Activity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.fragments.base.TitledFragment
import com.server.auditor.ssh.client.fragments.hostngroups.ShareModel
import com.server.auditor.ssh.client.fragments.hostngroups.SharingHelper

/**
 * Shares what the pickers chose, the groups (each with what it holds, the hosts its hosts connect
 * through moved in) or the snippets, then syncs and ends with RESULT_OK. A group that cannot be
 * shared stops it with the reason shown.
 */
class SharingProcessFragment : TitledFragment() {

    override fun getTitleResId(): Int = R.string.group_sharing_in_progress

    override fun onBindItems() {
        val arguments = requireArguments()
        arguments.getLongArray(SNIPPET_IDS)?.let { shareSnippets(it) }
        arguments.getLongArray(GROUP_IDS)?.let { shareGroups(it.toList()) }
        // Clearing the arguments keeps a later bind from sharing the same items again.
        arguments.clear()
    }

    private fun shareSnippets(ids: LongArray) {
        val dependencies = AppDependencies.getInstance()
        for (id in ids) {
            // Ids with no stored snippet are skipped.
            val snippet = dependencies.snippetDbAdapter.getItemByLocalId(id) ?: continue
            snippet.isShared = true
            dependencies.snippetApiAdapter.putItem(snippet)
        }
        finishShared()
    }

    private fun shareGroups(ids: List<Long>) {
        val group = ids.firstOrNull()?.let { AppDependencies.getInstance().groupDbAdapter.getItemByLocalId(it) }
        // An empty list, or a first id with no stored group, ends the run here.
        if (group == null) {
            finishShared()
            return
        }
        SharingHelper().startSharing(group, true, object : SharingHelper.PreSharingListener {
            override fun onConfirmationRequired(continuation: () -> Unit) = continuation()
            override fun onHostsSelected(hostList: Array<Long>, continuation: () -> Unit) = continuation()
        }, object : SharingHelper.SharingErrorCallback {
            override fun onError(message: String) {
                // The message is added only while the view exists, and no further group is
                // started.
                if (view != null) addItem(message, null)
            }

            // Recurses on the rest: ids [4, 9] share group 4, then group 9, then finish on the
            // empty list.
            override fun onShared(shareModel: ShareModel) = shareGroups(ids.drop(1))
        })
    }

    private fun finishShared() {
        AppDependencies.getInstance().syncServiceHelper.startFullSync()
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }

    companion object {
        const val GROUP_IDS = "groupIds"
        const val SNIPPET_IDS = "snippetIds"
    }
}
