/*
 * Acts as a no-argument function that builds a new MultipleGroupPickerPresenter on every call.
 */
package com.server.auditor.ssh.client.fragments.sharing

import com.server.auditor.ssh.client.presenters.sharing.MultipleGroupPickerPresenter

object PresenterFactory : () -> MultipleGroupPickerPresenter {
    override operator fun invoke(): MultipleGroupPickerPresenter = MultipleGroupPickerPresenter()
}
