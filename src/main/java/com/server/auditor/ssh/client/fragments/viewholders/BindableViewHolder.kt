package com.server.auditor.ssh.client.fragments.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row that shows one item; the flag says whether the row is selected.
 */
abstract class BindableViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bindItem(item: T, isSelected: Boolean)
}
