package com.server.auditor.ssh.client.navigation

import androidx.viewpager2.widget.ViewPager2

/**
 * Keeps two pagers on the same page: a page chosen in either moves the other there, and the
 * listener hears of each page chosen.
 */
class PagerSynchronizer(
    private val first: ViewPager2,
    private val second: ViewPager2,
    private val onPageSelected: (Int) -> Unit
) {

    fun attach() {
        first.registerOnPageChangeCallback(follower(second))
        second.registerOnPageChangeCallback(follower(first))
    }

    private fun follower(other: ViewPager2) = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            if (other.currentItem != position) {
                other.setCurrentItem(position, true)
            }
            if (other === second) {
                this@PagerSynchronizer.onPageSelected(position)
            }
        }
    }
}
