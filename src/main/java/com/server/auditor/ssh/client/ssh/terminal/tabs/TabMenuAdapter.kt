/*
 * Shows each menu string as a padded text row in a list widget and passes the tapped row's
 * position to the callback.
 */
package com.server.auditor.ssh.client.ssh.terminal.tabs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * The items of a tab's menu; a tap on one reports its position.
 */
class TabMenuAdapter(
    private val context: Context,
    private val items: List<String>,
    private val onItemClick: (Int) -> Unit
) : BaseAdapter() {

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): String = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused only if it is a TextView; otherwise a new row is built, and
        // padding is set only on new rows.
        val item = convertView as? TextView ?: TextView(context).apply { setPadding(PADDING, PADDING, PADDING, PADDING) }
        item.text = items[position]
        // The listener is set on every bind, so a reused row reports its current position, not the
        // one it first showed.
        item.setOnClickListener { onItemClick(position) }
        return item
    }

    private companion object {
        const val PADDING = 32
    }
}
