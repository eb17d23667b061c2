/*
 * Lists every key of MoreKeyboardManager.KEYS as a styled key view. A tap goes to onKeyClick with
 * the key's text, or to onLockedKeyClick when the key is in PAID_KEYS and the profile is not
 * active. The key list and the plan are snapshots taken by updateKeys, so the list is empty until
 * it is called. The RecyclerView shows new values only after the adapter is notified of the
 * change.
 */
package com.server.auditor.ssh.client.fragments.shortcuts

import android.view.Gravity
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyboardStyler
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.MoreKeyboardManager

/**
 * The keys a shortcut can take. Keys of a paid account show dimmed for other accounts, and a tap
 * on one asks for the upgrade instead of picking it.
 */
class KeysRecyclerAdapter(
    private val onKeyClick: (String) -> Unit,
    private val onLockedKeyClick: () -> Unit
) : RecyclerView.Adapter<KeysRecyclerAdapter.KeyHolder>() {

    private var keys: List<String> = emptyList()
    private var isPaidAccount = false

    class KeyHolder(val keyView: KeyTextView) : RecyclerView.ViewHolder(keyView)

    /** Reads the keys and the account's plan again. */
    fun updateKeys() {
        keys = MoreKeyboardManager.KEYS.keys.toList()
        /**
         * Read once here, so a plan change alters which keys are locked only after the next
         * updateKeys.
         */
        isPaidAccount = AppSettings.getInstance().isProfileActive
    }

    override fun getItemCount(): Int = keys.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): KeyHolder {
        val keyView = KeyTextView(parent.context)
        keyView.gravity = Gravity.CENTER
        keyView.setPadding(0, PADDING, 0, PADDING)
        keyView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        KeyboardStyler.applyStyle("Non Terminal Light", keyView)
        return KeyHolder(keyView)
    }

    override fun onBindViewHolder(holder: KeyHolder, position: Int) {
        val key = keys[position]
        // A paid account unlocks every key. For other accounts, only keys in PAID_KEYS are locked.
        val locked = !isPaidAccount && key in MoreKeyboardManager.PAID_KEYS
        holder.keyView.text = key
        // Locked keys take the Initial state, which draws them dimmed; open keys are Filled.
        holder.keyView.setState(if (locked) KeyTextView.State.Initial else KeyTextView.State.Filled)
        // The lock is captured per bind, so a rebound row picks up the current plan.
        holder.keyView.setOnClickListener { if (locked) onLockedKeyClick() else onKeyClick(key) }
    }

    private companion object {
        /**
         * Vertical padding in pixels, the unit setPadding takes.
         */
        const val PADDING = 24
    }
}
