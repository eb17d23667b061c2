/*
 * Exposes a fragment's arguments bundle as a function, throwing IllegalStateException when the
 * fragment has no arguments.
 */
package com.server.auditor.ssh.client.navigation.auth

import android.os.Bundle
import androidx.fragment.app.Fragment

class ArgumentsGetter(private val fragment: Fragment) : () -> Bundle {

    override fun invoke() =
        fragment.arguments
            ?: error("Fragment ${fragment} has null arguments")
}
