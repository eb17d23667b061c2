/*
 * Lets the user build a shortcut by tapping up to four keys in a grid, shows the chosen keys in
 * four edit slots, and saves the finished sequence to the shortcuts database. Grid taps from
 * KeysRecyclerAdapter add to the keys list and fill the next slot, and backspace clears the last
 * slot and drops the last key; both paths update the save button's opacity. Saving adds a
 * ShortcutsTrainDBModel whose order is 100 below the current minimum, flags the activity-scoped
 * view model and closes the dialog. onViewCreated must run first, since it sets up the view model,
 * the slots and the grid component that onDestroyView releases.
 */
package com.server.auditor.ssh.client.fragments.shortcuts

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.database.adapters.ShortcutsTrainDBAdapter
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel
import com.server.auditor.ssh.client.fragments.GridLayoutManagerComponent
import com.server.auditor.ssh.client.onboarding.OnboardingActivity
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyboardStyler

class CreateShortcutsDialog : DialogFragment() {

    private var toast: Toast? = null
    private lateinit var createShortcutsViewModel: CreateShortcutsViewModel
    private lateinit var keysRecyclerAdapter: KeysRecyclerAdapter
    private lateinit var gridLayoutManagerComponent: GridLayoutManagerComponent
    /**
     * Chosen keys in slot order. Its size is also the index of the next empty slot in editKeys, so
     * keys.size - 1 points at the last filled slot.
     */
    private val keys = ArrayList<String>(MAX_SHORTCUT_KEYS_COUNT)
    private lateinit var editKeys: Array<KeyTextView>
    private val shortcutsTrainDBAdapter: ShortcutsTrainDBAdapter = AppDependencies.getInstance().shortcutsTrainDbAdapter

    //region Overrides
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.create_shortcuts_dialog_fullscreen, container, false)
        if (resources.getBoolean(R.bool.isTablet)) {
            view.fitsSystemWindows = false
        } else {
            view.fitsSystemWindows = true
        }
        return view
    }

    override fun onDestroyView() {
        gridLayoutManagerComponent.release()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the adapter's keys and redraws the whole grid on every resume, including on
        // return from the activity that the adapter's second callback launches.
        keysRecyclerAdapter.updateKeys()
        keysRecyclerAdapter.notifyDataSetChanged()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                val width = ViewGroup.LayoutParams.MATCH_PARENT
                val height = ViewGroup.LayoutParams.MATCH_PARENT
                window.setLayout(width, height)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                val paddingHorizontal = resources.getDimension(R.dimen.create_shortcut_dialog_paddings).toInt()
                val paddingTop = resources.getDimension(R.dimen.create_shortcut_dialog_padding_top).toInt()
                // The window fills the screen with a transparent background, so this decor padding
                // is what insets the visible content from the edges.
                window.decorView.setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingHorizontal)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity
        if (activity != null) {
            // Scoped to the activity rather than this fragment, so the shortcutsCreate value set
            // in saveShortcut is seen by anything sharing the activity's view model.
            createShortcutsViewModel = ViewModelProvider(activity).get(CreateShortcutsViewModel::class.java)
        }
        setupKeysRecycler()
        // Slot order matches keys indexes: keys[0] is shown in key_edit1, keys[3] in key_edit4.
        editKeys = arrayOf(
            requireView().findViewById(R.id.key_edit1),
            requireView().findViewById(R.id.key_edit2),
            requireView().findViewById(R.id.key_edit3),
            requireView().findViewById(R.id.key_edit4)
        )
        for (keyView in editKeys) keyView.setState(KeyTextView.State.Initial)
        val backspaceView: TextView = view.findViewById(R.id.key_backspace)
        KeyboardStyler.applyStyle("Non Terminal Light", backspaceView)
        if (AppSettings.getInstance().theme == 0) {
            KeyboardStyler.setIcon(backspaceView, R.drawable.ic_backspace_black)
        } else {
            KeyboardStyler.setIcon(backspaceView, R.drawable.ic_backspace_light)
        }
        backspaceView.setOnClickListener { view -> onBackspaceClick(view) }
        view.findViewById<View?>(R.id.cancel)?.setOnClickListener { view -> onCancelClick(view) }
        requireView().findViewById<ImageView>(R.id.save).setOnClickListener { v -> onSaveClick(v) }
        // No keys are chosen yet, so the save button starts at half opacity.
        updateSaveAlpha()
        gridLayoutManagerComponent = GridLayoutManagerComponent()
        gridLayoutManagerComponent.setup(
            activity,
            requireView().findViewById(R.id.grid_view_keys),
            requireActivity().resources.getDimensionPixelSize(R.dimen.key_column_width))
    }
    //endregion

    //region Private functions
    private fun areKeysFilled(): Boolean {
        // Exactly four keys are needed. For example, three non-empty keys still give false.
        if (keys.size != MAX_SHORTCUT_KEYS_COUNT) {
            return false
        }
        for (key in keys) {
            if (TextUtils.isEmpty(key)) {
                return false
            }
        }
        return true
    }

    private fun closeDialog() {
        // Tablets close with dismiss(), while phones pop the parent fragment manager's back stack.
        if (resources.getBoolean(R.bool.isTablet)) {
            dismiss()
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    private fun setupKeysRecycler() {
        keysRecyclerAdapter = KeysRecyclerAdapter(
            { key ->
                toast?.cancel()
                // A key can appear only once in a shortcut. A repeated key is rejected with a
                // toast and nothing is added.
                if (keys.contains(key)) {
                    toast = Toast.makeText(activity, R.string.shortcut_already_in_group, Toast.LENGTH_SHORT)
                    toast?.show()
                } else {
                    // Once four keys are chosen, further taps change nothing and give no message.
                    if (keys.size < MAX_SHORTCUT_KEYS_COUNT) {
                        keys.add(key)
                        // After add, keys.size - 1 is the new key's index. For example, the second
                        // key goes to editKeys[1] and passes position 2 to setKeyValue.
                        KeyboardStyler.applyStyle("Non Terminal Light", editKeys[keys.size - 1])
                        KeyboardStyler.setKeyValue("Non Terminal Light", editKeys[keys.size - 1], key, keys.size, true)
                    }
                }
                updateSaveAlpha()
            },
            {
                // The second adapter callback opens OnboardingActivity with the value 116, if the
                // fragment is still attached.
                activity?.let { OnboardingActivity.launch(it, 116) }
            }
        )
        keysRecyclerAdapter.updateKeys()
        requireView().findViewById<RecyclerView>(R.id.grid_view_keys).adapter = keysRecyclerAdapter
    }
    //endregion

    //region OnClick Listeners
    private fun onBackspaceClick(view: View) {
        // With no keys chosen, backspace does nothing. The slot is cleared before removeAt so
        // keys.size - 1 still names the last filled slot; reversing the order would clear the
        // wrong slot.
        if (keys.size > 0) {
            KeyboardStyler.applyStyle("Non Terminal Light", editKeys[keys.size - 1])
            KeyboardStyler.setKeyValue("Non Terminal Light", editKeys[keys.size - 1], "", keys.size, false)
            keys.removeAt(keys.size - 1)
            updateSaveAlpha()
        }
    }

    private fun onCancelClick(view: View) {
        closeDialog()
    }

    private fun onSaveClick(view: View?) {
        if (saveShortcut()) {
            closeDialog()
        } else {
            // The only way saveShortcut fails is an incomplete key set, so this toast is shown for
            // fewer than four keys.
            Toast.makeText(context, R.string.shortcuts_edit_empty_error_toast, Toast.LENGTH_SHORT).show()
        }
    }
    //endregion

    private fun saveShortcut(): Boolean {
        if (!areKeysFilled()) return false
        val keysArray = keys.toTypedArray()
        // Each new shortcut gets an order 100 below the smallest stored one. For example, a
        // minimum of 0.0 gives -100.0.
        val order = shortcutsTrainDBAdapter.minOrder - 100.0
        val shortcutDBModel = ShortcutsTrainDBModel(keysArray, order)
        shortcutsTrainDBAdapter.add(shortcutDBModel)
        // Setting this to true notifies observers of the shared view model that a shortcut was
        // added.
        createShortcutsViewModel.shortcutsCreate.value = true
        return true
    }

    private fun updateSaveAlpha() {
        val saveButton = requireView().findViewById<ImageView>(R.id.save)
        if (areKeysFilled()) {
            // The button stays clickable at half opacity. The opacity is only a visual hint, and
            // saveShortcut checks the keys again.
            saveButton.alpha = 1.0f
        } else {
            saveButton.alpha = 0.5f
        }
    }

    companion object {
        /**
         * Sets the slot count. editKeys holds exactly four views, so a larger value would index
         * past the end of editKeys in the add and backspace paths.
         */
        const val MAX_SHORTCUT_KEYS_COUNT = 4
    }
}
