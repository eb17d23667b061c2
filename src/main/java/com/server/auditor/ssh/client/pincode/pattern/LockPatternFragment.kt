/*
 * Drives a lock-pattern screen as the view side of a presenter. In onViewCreated it fetches the
 * activity-scoped PinScreenViewModel as a LockContract and registers itself, and the presenter
 * then calls the PatternView methods to change the screen. Each of those methods queues its work
 * with launchWhenStarted and finds its views by id when it runs. showPatternSetup wires gestures
 * on the pattern widget and the confirm and cancel buttons back to the presenter, so input flows
 * from widget to presenter and the presenter's decisions come back through these methods.
 */
package com.server.auditor.ssh.client.pincode.pattern

import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.pincode.LockContract
import com.server.auditor.ssh.client.pincode.PinScreenViewModel
import com.server.auditor.ssh.client.pincode.pattern.widget.LockPatternView

class LockPatternFragment : Fragment(), LockContract.PatternView {

    /**
     * Assigned only in onViewCreated, and read lazily inside click and pattern listeners; those
     * listeners are installed by coroutines that wait for the STARTED state, which comes after
     * view creation, so the field is set before they can run.
     */
    private lateinit var pinPresenter: LockContract

    override fun setPatternEnabled(value: Boolean) {
        // launchWhenStarted suspends the block until the lifecycle is at least STARTED, so
        // presenter calls made earlier are queued rather than touching a view that may not exist
        // yet; requireView still throws if no view is present when the block runs.
        lifecycleScope.launchWhenStarted {
            val button = requireView().findViewById<MaterialButton>(
                R.id.unlock_with_master_password
            )
            if (value) {
                button.visibility = View.VISIBLE
                // The listener is only attached on the true branch and is never removed; hiding
                // the button stops clicks because an invisible view receives no touch events.
                button.setOnClickListener { pinPresenter.onUnlockWithMasterPasswordClick() }
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the layout, so
                // neighbouring views do not shift when it toggles.
                button.visibility = View.INVISIBLE
            }
        }
    }

    override fun setPatternVisible(value: Boolean) {
        lifecycleScope.launchWhenStarted {
            val button = requireView().findViewById<MaterialButton>(
                R.id.continue_button
            )
            if (value) {
                button.visibility = View.VISIBLE
            } else {
                button.visibility = View.INVISIBLE
            }
        }
    }

    override fun setPatternLoading(value: Boolean) {
        lifecycleScope.launchWhenStarted {
            val button = requireView().findViewById<MaterialButton>(
                R.id.continue_button
            )
            // The enabled state follows value directly: true makes the continue button clickable,
            // false greys it out.
            button.isEnabled = value
        }
    }

    override fun resetPattern() {
        lifecycleScope.launchWhenStarted {
            val errorMessageView = requireView().findViewById<AppCompatTextView>(
                R.id.error_message
            )
            // Only the visibility changes; the old text stays until setSubtitle writes a new
            // message and shows the view again.
            errorMessageView.visibility = View.INVISIBLE
        }
    }

    override fun setAttemptsLeft(value: Int) {
        lifecycleScope.launchWhenStarted {
            // The count is converted to a string first because setText with a plain Int would be
            // read as a string resource id; for example 3 becomes the label "3".
            requireView().findViewById<MaterialButton>(
                R.id.continue_button
            ).setText(value.toString())
        }
    }

    override fun showPatternError() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<MaterialButton>(
                R.id.unlock_with_master_password
            ).setText(this@LockPatternFragment.getString(R.string.unlock_with_master_encryption_passphrase))
        }
    }

    override fun showPatternSuccess() {
        lifecycleScope.launchWhenStarted {
            val patternView = requireView().findViewById<LockPatternView>(
                R.id.lock_pattern_view
            )
            // Disabling the widget stops further drawing after success; hidePatternSetup turns it
            // back on.
            patternView.isEnabled = false
        }
    }

    override fun setSubtitle(message: String) {
        lifecycleScope.launchWhenStarted {
            val errorMessageView = requireView().findViewById<AppCompatTextView>(
                R.id.error_message
            )
            errorMessageView.text = message
            errorMessageView.visibility = View.VISIBLE
        }
    }

    override fun setConfirmButtonEnabled(value: Boolean) {
        lifecycleScope.launchWhenStarted {
            val cancelButton = requireView().findViewById<MaterialButton>(
                R.id.cancel_button
            )

            if (value) {
                cancelButton.visibility = View.VISIBLE
            } else {
                cancelButton.visibility = View.INVISIBLE
            }
        }
    }

    override fun showMessage(text: String) {
        lifecycleScope.launchWhenStarted {
            val infoView = requireView().findViewById<AppCompatTextView>(
                R.id.textview_info
            )
            infoView.text = text
        }
    }

    override fun showPatternSetup() {
        lifecycleScope.launchWhenStarted {
            // Haptics are on only when the system setting is non-zero; a missing activity, a
            // missing setting (default 0) or any thrown error all yield false.
            val shouldUseHaptic = try {
                activity?.contentResolver?.let {
                    Settings.System.getInt(
                        it,
                        Settings.System.HAPTIC_FEEDBACK_ENABLED, 0
                    ) != 0
                } ?: false
            } catch (error: Throwable) {
                false
            }

            // Keep the pattern currently shown so it can be put back after the listener is set
            val patternRestore = requireView().findViewById<LockPatternView>(
                R.id.lock_pattern_view
            ).pattern

            val displayModeRestore = requireView().findViewById<LockPatternView>(
                R.id.lock_pattern_view
            ).displayMode

            requireView().findViewById<LockPatternView>(
                R.id.lock_pattern_view
            ).setTactileFeedbackEnabled(shouldUseHaptic)

            // Each of the four gesture callbacks is passed straight to the presenter with the same
            // cell list, so all pattern checking happens there.
            requireView().findViewById<LockPatternView>(
                R.id.lock_pattern_view
            ).setOnPatternListener(object : LockPatternView.OnPatternListener {
                override fun onPatternStart() {
                    pinPresenter.onPatternStart()
                }

                override fun onPatternCleared() {
                    pinPresenter.onPatternCleared()
                }

                override fun onPatternCellAdded(pattern: List<LockPatternView.Cell>) {
                    pinPresenter.onPatternCellAdded(pattern)
                }

                override fun onPatternDetected(pattern: List<LockPatternView.Cell>) {
                    pinPresenter.onPatternDetected(pattern)
                }
            })

            // setPattern needs both a mode and a pattern; if either was null, nothing is redrawn
            // and the widget keeps whatever state the listener change left.
            if (patternRestore != null && displayModeRestore != null) {
                requireView().findViewById<LockPatternView>(R.id.lock_pattern_view).setPattern(
                    displayModeRestore,
                    patternRestore
                )
            }

            requireView().findViewById<MaterialButton>(
                R.id.continue_button
            ).run {
                setOnClickListener {
                    pinPresenter.onPatternConfirmButtonClick()
                }
            }

            requireView().findViewById<MaterialButton>(
                R.id.cancel_button
            ).run {
                setOnClickListener {
                    pinPresenter.onPatternCancelButtonClick()
                }
            }
        }
    }

    override fun hidePatternSetup() {
        lifecycleScope.launchWhenStarted {
            // Clearing and then re-enabling undoes both the drawn pattern and the disable done in
            // showPatternSuccess.
            requireView().findViewById<LockPatternView>(R.id.lock_pattern_view).clearPattern()
            requireView().findViewById<LockPatternView>(R.id.lock_pattern_view).isEnabled = true
        }
    }

    override fun drawPattern(
        displayMode: LockPatternView.PatternState
    ) {
        lifecycleScope.launchWhenStarted {
            // Only the display mode changes here; the cells already drawn stay as they are.
            requireView().findViewById<LockPatternView>(R.id.lock_pattern_view).displayMode = displayMode
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.lock_pattern_fragment_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sharedViewModelProvider = requireActivity()
        // Scoping the provider to the activity returns the same view model instance to every
        // fragment of that activity and keeps it across configuration changes.
        pinPresenter = ViewModelProvider(sharedViewModelProvider).get(PinScreenViewModel::class.java)
        // Hands this fragment to the presenter so its later calls reach the views created above.
        pinPresenter.updateFragmentView(this)
    }
}
