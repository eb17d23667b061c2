/*
 * Shows a debug screen whose checkbox and buttons each pass one tap to the matching
 * DebugPanelPresenter action, and shows the stored shared flag in the checkbox. The presenter
 * calls initViews first and then updateWasSharedFlagCheckbox. Both run their work through
 * launchWhenStarted, so the view is touched only once the fragment has reached STARTED.
 */
package com.server.auditor.ssh.client.debug

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class DebugPanelFragment :
    MvpAppCompatFragment(R.layout.debug_panel_fragment_layout),
    DebugPanelView {
    private val presenter by moxyPresenter {
        DebugPanelPresenter()
    }

    override fun initViews() {
        // The block suspends until the lifecycle is at least STARTED, so requireView() is not
        // reached before the layout has been inflated.
        lifecycleScope.launchWhenStarted {
            requireView().apply {
                // This listener also fires when updateWasSharedFlagCheckbox changes the state from
                // code, so a value loaded from storage is passed back into updateWasSharedFlag.
                findViewById<AppCompatCheckBox>(R.id.was_groups_shared).setOnCheckedChangeListener { _, isChecked ->
                    presenter.updateWasSharedFlag(isChecked)
                }
                findViewById<MaterialButton>(R.id.remove_was_shared_flag_button).setOnClickListener {
                    presenter.removeWasSharedFlag()
                }
                findViewById<MaterialButton>(R.id.unshare_everything).setOnClickListener {
                    presenter.unshareEverything()
                }
                findViewById<MaterialButton>(R.id.remember_last_review_date).setOnClickListener {
                    presenter.rememberLastReviewDate()
                }
                findViewById<MaterialButton>(R.id.reset_last_review_date).setOnClickListener {
                    presenter.resetLastReviewDate()
                }
                findViewById<MaterialButton>(R.id.set_rooted).setOnClickListener {
                    presenter.setRooted()
                }
                findViewById<MaterialButton>(R.id.reset_was_add_to_snippet_displayed).setOnClickListener {
                    presenter.resetAddToSnippetsHint()
                }
            }
        }
    }

    override fun updateWasSharedFlagCheckbox(wasShared: Boolean) {
        // This is deferred the same way, so a flag value that arrives before STARTED is applied
        // once the view is available.
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatCheckBox>(
                R.id.was_groups_shared
            ).isChecked = wasShared
        }
    }
}
