/*
 * Shows the snippets the presenter supplies as check boxes and forwards each tap, and the Share
 * and Back buttons, to the presenter. It then carries out the navigation the presenter asks for.
 * The presenter keeps the picked ids, and the boxes only report taps. Each step waits on the
 * lifecycle, so views and the nav controller are touched only once the fragment is at least
 * started or resumed.
 */
package com.server.auditor.ssh.client.fragments.sharing

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.models.SnippetItem
import com.server.auditor.ssh.client.navigation.SharingNavDirections
import com.server.auditor.ssh.client.presenters.sharing.SnippetSharingPresenter
import com.server.auditor.ssh.client.sharing.SnippetSharingView
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Picking snippets to share with the team: one row per snippet not shared yet; Share shares the
 * picked ones.
 */
class ShareSnippets : MvpAppCompatFragment(R.layout.snippet_sharing_picker_layout), SnippetSharingView {

    private val presenter by moxyPresenter { SnippetSharingPresenter() }

    override fun initViews(items: List<SnippetItem>) {
        lifecycleScope.launchWhenStarted {
            val list = requireView().findViewById<LinearLayout>(R.id.snippets_list)
            // Rows are rebuilt from scratch on each call, so a repeated call does not duplicate
            // them.
            list.removeAllViews()
            for (item in items) {
                list.addView(CheckBox(requireContext()).apply {
                    text = item.title
                    // Only the id is sent, so the presenter toggles its own record of the pick.
                    setOnClickListener { presenter.onToggleItemId(item.id) }
                })
            }
            requireView().findViewById<View>(R.id.share_button).setOnClickListener { presenter.onClickShare() }
            requireView().findViewById<View>(R.id.back_button).setOnClickListener { presenter.onClickBack() }
        }
    }

    override fun navigateSnippetSharingProcessScreen(ids: LongArray) {
        lifecycleScope.launchWhenResumed {
            val arguments = Bundle().apply { putLongArray(SharingProcessFragment.SNIPPET_IDS, ids) }
            findNavController().navigate(SharingNavDirections(R.id.action_shareSnippets_to_snippetSharingProcessFragment, arguments))
        }
    }

    override fun navigateBack() {
        lifecycleScope.launchWhenResumed {
            // navigateUp fails when there is no earlier screen in the graph, and then the whole
            // activity closes.
            if (!findNavController().navigateUp()) {
                requireActivity().finish()
            }
        }
    }
}
