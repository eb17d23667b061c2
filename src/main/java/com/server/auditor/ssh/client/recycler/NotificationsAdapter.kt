/*
 * Keeps its own copy of the notification rows and maps each row's type to a layout id, which
 * doubles as the view type. onCreateViewHolder inflates that layout and picks the matching holder,
 * and onBindViewHolder hands the row to it. The position-based updates change state stored on a
 * TeamAccessNotification, so the next bind draws that state.
 */
package com.server.auditor.ssh.client.recycler

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.fragments.notifications.ChangelogViewHolder
import com.server.auditor.ssh.client.fragments.notifications.EmojiSurveyViewHolder
import com.server.auditor.ssh.client.fragments.notifications.EnableCryptoViewHolder
import com.server.auditor.ssh.client.fragments.notifications.NotificationViewHolder
import com.server.auditor.ssh.client.fragments.notifications.RootedViewHolder
import com.server.auditor.ssh.client.fragments.notifications.TeamAccessViewHolder
import com.server.auditor.ssh.client.navigation.NotificationsFragmentViewModel
import com.server.auditor.ssh.client.widget.ProgressButton

/**
 * The notifications list: one row kind per message type. A row's action reaches the listener
 * with the row's position and, for a survey, the emoji picked.
 */
class NotificationsAdapter(
    private val onActionButtonClicked: (Int, Int?) -> Unit
) : RecyclerView.Adapter<NotificationViewHolder>() {

    private val items = ArrayList<NotificationItem>()

    /**
     * Replaces the whole list and redraws every row; the elements are added to the adapter's own
     * list, so later changes to the passed list are not seen.
     */
    fun setItems(newItems: List<NotificationItem>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Out-of-range positions give null instead of throwing.
     */
    fun getItem(position: Int): NotificationItem? = items.getOrNull(position)

    /**
     * At a position that is not a team-access row the item stays unchanged, but the row is still
     * redrawn.
     */
    fun updateButtonState(position: Int, state: ProgressButton.ButtonState) {
        (getItem(position) as? TeamAccessNotification)?.buttonState = state
        notifyItemChanged(position)
    }

    /** The line under a team-access row; null hides it. */
    fun setErrorMessage(position: Int, message: String?) {
        (getItem(position) as? TeamAccessNotification)?.additionalInfo = message
        notifyItemChanged(position)
    }

    override fun getItemCount() = items.size

    /**
     * Any type other than the four listed, an unknown one included, shows as a changelog row.
     */
    override fun getItemViewType(position: Int) = when (items[position].type) {
        NotificationsFragmentViewModel.SURVEY -> R.layout.notification_survey_item
        NotificationsFragmentViewModel.ENABLE_CRYPTO -> R.layout.notification_enable_crypto_item
        NotificationsFragmentViewModel.ROOTED -> R.layout.notification_rooted_item
        NotificationsFragmentViewModel.TEAM_ACCESS -> R.layout.notification_team_access_item
        else -> R.layout.notification_changelog_item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        // The view type is the layout id itself, so it can be inflated without a lookup.
        val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
        return when (viewType) {
            R.layout.notification_survey_item -> EmojiSurveyViewHolder(view, onActionButtonClicked)
            // The enable-crypto button is wired here: a click reports the holder's position at
            // click time, not at creation, and null for the emoji.
            R.layout.notification_enable_crypto_item -> EnableCryptoViewHolder(view).also { holder ->
                view.findViewById<android.view.View>(R.id.enable_new_crypto_button)
                    .setOnClickListener { onActionButtonClicked(holder.bindingAdapterPosition, null) }
            }
            R.layout.notification_rooted_item -> RootedViewHolder(view)
            R.layout.notification_team_access_item -> TeamAccessViewHolder(view, onActionButtonClicked)
            else -> ChangelogViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val item = items[position]
        // Each holder expects a fixed item class: a TEAM_ACCESS row must be a
        // TeamAccessNotification and every other row a NotificationModel, or the cast throws.
        when (holder) {
            is TeamAccessViewHolder -> holder.bind(item as TeamAccessNotification)
            is EmojiSurveyViewHolder -> holder.bind(item as NotificationModel)
            is EnableCryptoViewHolder -> holder.bind(item as NotificationModel)
            is RootedViewHolder -> holder.bind(item as NotificationModel)
            is ChangelogViewHolder -> holder.bind(item as NotificationModel)
        }
    }
}
