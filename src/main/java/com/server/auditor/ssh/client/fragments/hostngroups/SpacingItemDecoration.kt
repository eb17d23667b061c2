package com.server.auditor.ssh.client.fragments.hostngroups

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spaces list rows: half the horizontal spacing on each side and the vertical spacing below.
 */
class SpacingItemDecoration(private val horizontal: Int, private var vertical: Int) :
    RecyclerView.ItemDecoration() {

    fun setVerticalSpacing(vertical: Int) {
        this.vertical = vertical
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = horizontal / 2
        outRect.right = horizontal / 2
        outRect.bottom = vertical
    }
}
