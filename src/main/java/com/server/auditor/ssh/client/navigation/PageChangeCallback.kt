/*
 * Keeps the plan tab selection in step with ViewPager2 swipes and reports settled pages to the
 * presenter.
 */
package com.server.auditor.ssh.client.navigation

import androidx.viewpager2.widget.ViewPager2

class PageChangeCallback(private val fragment: ChoosePlanFragment) : ViewPager2.OnPageChangeCallback()
{
	private var positionOffset = 0f
	override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int)
	{
		// Adding 0.5 before truncating rounds to the nearest page, so position 1 with offset 0.6
		// gives 2.1 and tab 2.
		this.positionOffset = position + positionOffset + 0.5f
		ChoosePlanFragment.selectTabOf(fragment, this.positionOffset.toInt())
	}

	override fun onPageSelected(position: Int)
	{
		ChoosePlanFragment.getPresenterOf(fragment).onPageSelected(position)
	}
}
