/*
 * Moves the plan pager to a given position with animation, whether called directly or invoked as a
 * function.
 */
package com.server.auditor.ssh.client.navigation

import androidx.viewpager2.widget.ViewPager2
import com.server.auditor.ssh.client.R

class PageSelectedListener(private val fragment: ChoosePlanFragment) : Function1<Int, Unit>
{
	fun selectPage(position: Int)
	{
		val viewPager = fragment.view?.findViewById<ViewPager2>(R.id.view_pager)!!
		// Does nothing while a fake drag is running, so a switch made in code does not interrupt
		// it.
		if (viewPager.isFakeDragging) return
		fragment.switchCurrentPage(position, true)
	}

	override fun invoke(position: Int)
	{
		selectPage(position)
	}
}
