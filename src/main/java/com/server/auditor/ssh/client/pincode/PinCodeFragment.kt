/*
 * Shows a PIN entry screen that forwards digit and backspace presses to a presenter and redraws
 * itself when that presenter calls back through the PinView methods. In onViewCreated it looks up
 * the ten digit buttons, six dots and six underlines, and attaches one shared click listener. It
 * then fetches the activity-scoped PinScreenViewModel and registers itself with it, so later UI
 * changes come from the presenter. Every callback wraps its view change in launchWhenStarted, so
 * updates issued while the fragment is stopped wait until it is started again. The view arrays are
 * filled before registration, so callbacks find them ready.
 */
package com.server.auditor.ssh.client.pincode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.keystorage.KeyValueStorage

class PinCodeFragment : Fragment(), LockContract.PinView {

    private lateinit var pinPresenter: LockContract
    private lateinit var keyValueStorage: KeyValueStorage
    /**
     * Six dot views in on-screen order; updateDotState and updateDotVisibility use the same index
     * for this array and underlineArray.
     */
    private lateinit var dotArray: Array<ImageView>
    /**
     * Parallel to dotArray: the underline at index i belongs to the dot at index i.
     */
    private lateinit var underlineArray: Array<View>
    /**
     * Holds the keys in the order 1 to 9, then 0, so a button's array index is not its digit;
     * handleButtonClick picks the digit by view id instead.
     */
    private lateinit var buttonArray: Array<Button>

    companion object {
    }

    private fun initButtons() {
        buttonArray = arrayOf(
            requireView().findViewById(R.id.buttonNumPin1),
            requireView().findViewById(R.id.buttonNumPin2),
            requireView().findViewById(R.id.buttonNumPin3),
            requireView().findViewById(R.id.buttonNumPin4),
            requireView().findViewById(R.id.buttonNumPin5),
            requireView().findViewById(R.id.buttonNumPin6),
            requireView().findViewById(R.id.buttonNumPin7),
            requireView().findViewById(R.id.buttonNumPin8),
            requireView().findViewById(R.id.buttonNumPin9),
            requireView().findViewById(R.id.buttonNumPin0)
        )
    }

    private fun setButtonListeners(){
        // One listener serves every key and dispatches on the clicked view's id.
        val listener = View.OnClickListener{ view ->
            handleButtonClick(view)
        }

        buttonArray.forEach {
            it.setOnClickListener(listener)
        }

        // Backspace shares the listener and is sent to the presenter as -1.
        requireView().findViewById<ImageButton>(R.id.buttonBackSpace).setOnClickListener(listener)
    }

    private fun handleButtonClick(view: View){
        // Maps the pressed view's id to the value passed on, e.g. buttonNumPin7 sends 7 and
        // buttonNumPin0 sends 0; an id not listed here sends nothing.
        when (view.id) {
            R.id.buttonBackSpace -> {
                // -1 stands for a backspace press
                pinPresenter.onPinButtonClick(-1)
            }
            R.id.buttonNumPin0 -> {
                pinPresenter.onPinButtonClick(0)
            }
            R.id.buttonNumPin1 -> {
                pinPresenter.onPinButtonClick(1)
            }
            R.id.buttonNumPin2 -> {
                pinPresenter.onPinButtonClick(2)
            }
            R.id.buttonNumPin3 -> {
                pinPresenter.onPinButtonClick(3)
            }
            R.id.buttonNumPin4 -> {
                pinPresenter.onPinButtonClick(4)
            }
            R.id.buttonNumPin5 -> {
                pinPresenter.onPinButtonClick(5)
            }
            R.id.buttonNumPin6 -> {
                pinPresenter.onPinButtonClick(6)
            }
            R.id.buttonNumPin7 -> {
                pinPresenter.onPinButtonClick(7)
            }
            R.id.buttonNumPin8 -> {
                pinPresenter.onPinButtonClick(8)
            }
            R.id.buttonNumPin9 -> {
                pinPresenter.onPinButtonClick(9)
            }
        }
    }

    private fun initDotViews(){
        dotArray = arrayOf(
            requireView().findViewById(R.id.imageDot1),
            requireView().findViewById(R.id.imageDot2),
            requireView().findViewById(R.id.imageDot3),
            requireView().findViewById(R.id.imageDot4),
            requireView().findViewById(R.id.imageDot5),
            requireView().findViewById(R.id.imageDot6)
        )
    }

    private fun initUnderlineViews(){
        underlineArray = arrayOf(
            requireView().findViewById(R.id.dotUnderline1),
            requireView().findViewById(R.id.dotUnderline2),
            requireView().findViewById(R.id.dotUnderline3),
            requireView().findViewById(R.id.dotUnderline4),
            requireView().findViewById(R.id.dotUnderline5),
            requireView().findViewById(R.id.dotUnderline6)
        )
    }

    private fun onUnlockClick(view: View) {
        pinPresenter.onUnlockWithMasterPasswordClick()
    }

    override fun showRepeatPinCodeDescription() {
        // The coroutine suspends until the lifecycle is at least STARTED, so requireView() runs
        // only once the view is shown.
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextView>(R.id.textInPinScreen).setText(R.string.repeat_code)
        }

    }

    override fun showSetNewPinCodeDescription() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextView>(R.id.textInPinScreen).setText(R.string.set_new_code)
        }
    }

    override fun updateDotState(index: Int, filled: Boolean) {
        lifecycleScope.launchWhenStarted {
            // Indexes of 6 or more are ignored, and nothing is drawn if the two arrays ever differ
            // in length, so the underline lookup stays in range.
            if (index < dotArray.size && dotArray.size == underlineArray.size) {
                if (filled) {
                    dotArray[index].visibility = View.VISIBLE
                    underlineArray[index].visibility = View.VISIBLE
                } else {
                    // An empty slot hides only its dot with INVISIBLE, keeping its space, while
                    // the underline stays visible to mark the slot.
                    dotArray[index].visibility = View.INVISIBLE
                    underlineArray[index].visibility = View.VISIBLE
                }
            }
        }
    }

    override fun updateMasterPasswordButtonVisibility(show: Boolean) {
        lifecycleScope.launchWhenStarted {
            if (show) {
                // A click listener is set each time show is true, replacing any earlier one on
                // this button.
                requireView().findViewById<MaterialButton>(R.id.unlock_with_master_password).apply {
                    visibility = View.VISIBLE
                    setOnClickListener {
                        onUnlockClick(it)
                    }
                }
            } else {
                requireView().findViewById<MaterialButton>(R.id.unlock_with_master_password).apply {
                    // INVISIBLE keeps the button's space, so the layout does not shift when it is
                    // hidden.
                    visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun updateDotVisibility(index: Int, show: Boolean) {
        lifecycleScope.launchWhenStarted {
            if (index < dotArray.size && dotArray.size == underlineArray.size) {
                if (show) {
                    dotArray[index].visibility = View.VISIBLE
                    underlineArray[index].visibility = View.VISIBLE
                } else {
                    // GONE removes both dot and underline from the layout, unlike updateDotState,
                    // which keeps the slot and its underline.
                    dotArray[index].visibility = View.GONE
                    underlineArray[index].visibility = View.GONE
                }
            }
        }
    }

    override fun enablePinButtons() {
        lifecycleScope.launchWhenStarted {

            val numpad_layout = requireView().findViewById<CardView>(R.id.numpad_view_group)
            // The numpad is made visible here, and disablePinButtons hides it again.
            numpad_layout.visibility = View.VISIBLE
            buttonArray.forEach {
                it.isEnabled = true
            }

            // Backspace is not in buttonArray, so it is enabled separately.
            requireView().findViewById<ImageButton>(R.id.buttonBackSpace).isEnabled = true

        }
    }

    override fun showEnterOldPinCodeDescription() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<TextView>(R.id.textInPinScreen).setText(R.string.ssh_pin_code_enter_passcode_title)
        }
    }

    override fun showError(message: String) {
        lifecycleScope.launchWhenStarted {
            // The message is set before the view is shown; hideError only changes visibility and
            // leaves this text in place.
            requireView().findViewById<AppCompatTextView>(R.id.error_text).text = message
            requireView().findViewById<AppCompatTextView>(R.id.error_text).visibility = View.VISIBLE
        }
    }

    override fun disablePinButtons() {
        lifecycleScope.launchWhenStarted {
            buttonArray.forEach {
                it.isEnabled = false
            }

            // Backspace is disabled separately because it sits outside buttonArray.
            requireView().findViewById<ImageButton>(R.id.buttonBackSpace).isEnabled = false

            val numpad_layout = requireView().findViewById<CardView>(R.id.numpad_view_group)
            // INVISIBLE keeps the numpad's space, so the dots and text above it do not move.
            numpad_layout.visibility = View.INVISIBLE
        }
    }

    override fun showConfirmPinCodeDescription() {
        lifecycleScope.launchWhenStarted {
            // Shows the same string resource as showEnterOldPinCodeDescription.
            requireView().findViewById<TextView>(R.id.textInPinScreen).setText(R.string.ssh_pin_code_enter_passcode_title)
        }
    }

    override fun hideError() {
        lifecycleScope.launchWhenStarted {
            requireView().findViewById<AppCompatTextView>(R.id.error_text).visibility = View.INVISIBLE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appSettings = AppSettings.getInstance()
        // The storage comes from the AppSettings singleton, so it is set before any view exists.
        keyValueStorage = appSettings.keyValueStorage
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, parent, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned view to its
        // container.
        return inflater.inflate(R.layout.pin_code_fragment_layout, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The arrays must be filled first, because setButtonListeners iterates buttonArray and the
        // presenter callbacks index dotArray and underlineArray.
        initButtons()
        initDotViews()
        initUnderlineViews()
        setButtonListeners()

        val activity = requireActivity()
        // ViewModelProvider scoped to the activity returns the same PinScreenViewModel to every
        // fragment of that activity while the activity lives, and updateFragmentView registers
        // this fragment as its view.
        pinPresenter = ViewModelProvider(activity).get(PinScreenViewModel::class.java)
            .apply {
                updateFragmentView(this@PinCodeFragment)
            }
    }
}
