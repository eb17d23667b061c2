/*
 * Supplies the fragment's arguments bundle to NavArgsLazy when invoked, and throws
 * IllegalStateException if the arguments are null.
 */
package com.server.auditor.ssh.client.navigation

import android.os.Bundle
import androidx.fragment.app.Fragment

class ChooseSharingModeArgsProvider(private val fragment: Fragment) : Function0<Bundle>
{
	override fun invoke() = fragment.arguments
		?: throw IllegalStateException("Fragment $fragment has null arguments")
}
