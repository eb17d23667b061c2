/*
 * Runs the action stored on the slide at the given position.
 */
package com.server.auditor.ssh.client.navigation

internal fun updatePageColor(fragment: ChoosePlanFragment, position: Int)
{
	fragment.slides[position].action()
}
