package com.server.auditor.ssh.client.contracts.auth

import moxy.MvpView
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/**
 * A view-state proxy: each call is recorded as a command under its method's name, forwarded to
 * every attached view, then kept or dropped by its strategy (what Moxy's processor would write):
 * single() commands are replayed to each view that attaches, once() commands reach one view once.
 */
abstract class RecordedViewState<V : MvpView> : MvpViewState<V>() {

    protected fun single(tag: String, call: (V) -> Unit) = record(tag, AddToEndSingleStrategy::class.java, call)

    protected fun once(tag: String, call: (V) -> Unit) = record(tag, OneExecutionStateStrategy::class.java, call)

    private fun record(tag: String, strategy: Class<out StateStrategy>, call: (V) -> Unit) {
        val command = object : ViewCommand<V>(tag, strategy) {
            override fun apply(mvpView: V) = call(mvpView)
        }
        viewCommands.beforeApply(command)
        if (hasNotView()) {
            return
        }
        views.forEach(call)
        viewCommands.afterApply(command)
    }
}
