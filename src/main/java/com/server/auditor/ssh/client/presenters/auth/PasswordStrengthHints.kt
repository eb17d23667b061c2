/*
 * Top-level helpers for SignUpView presenters. runPasswordBreachCheck has a
 * RegistrationPresenter's hibpChecker measure the strength of its password. The other two show a
 * warning and up to two suggestions.
 */
package com.server.auditor.ssh.client.presenters.auth

import com.server.auditor.ssh.client.contracts.auth.SignUpView
import moxy.MvpPresenter

// The sign-up screen's password hints: rating the password and showing the rating's words.

suspend fun runPasswordBreachCheck(presenter: RegistrationPresenter) {
    presenter.hibpChecker.measurePasswordStrength(presenter.password)
}

fun applyWarning(warning: String, presenter: MvpPresenter<SignUpView>) {
    if (warning.isEmpty()) {
        presenter.viewState.updatePasswordWarningVisibility(false)
    } else {
        presenter.viewState.setPasswordWarning(warning)
    }
}

fun applySuggestions(suggestions: List<String>, presenter: MvpPresenter<SignUpView>) {
    val view = presenter.viewState
    // A missing entry hides its slot, and entries after the second are ignored. For example, ["a"]
    // sets the first suggestion and hides the second.
    suggestions.getOrNull(0)?.let { view.setFirstSuggestion(it) } ?: view.updateFirstSuggestionVisibility(false)
    suggestions.getOrNull(1)?.let { view.setSecondSuggestion(it) } ?: view.updateSecondSuggestionVisibility(false)
}
