package com.server.auditor.ssh.client.utils

/**
 * Makes a `when` over a sealed type an expression, so the compiler asks for every case.
 */
val <T> T.exhaustive: T
    get() = this
