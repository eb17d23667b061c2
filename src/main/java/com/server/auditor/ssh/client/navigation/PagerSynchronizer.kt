package com.server.auditor.ssh.client.navigation

import androidx.viewpager2.widget.ViewPager2

/**
 * Keeps two pagers on the same page: a page chosen in either moves the other there, and the
 * listener hears of the page the first pager comes to rest on (the first pager's own callbacks
 * follow its scrolling).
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
        }

        override fun onPageScrollStateChanged(state: Int) {
            if (other === second && state == ViewPager2.SCROLL_STATE_IDLE) {
                this@PagerSynchronizer.onPageSelected(first.currentItem)
            }
        }
    }
}
