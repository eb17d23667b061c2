package com.server.auditor.ssh.client.navigation

import com.server.auditor.ssh.client.analytics.NotificationsRepository.NotificationsState
import com.server.auditor.ssh.client.recycler.NotificationItem
import com.server.auditor.ssh.client.widget.ProgressButton
import kotlinx.coroutines.flow.StateFlow

/**
 * The notifications list's logic: loading the messages and each row's action.
 */
interface NotificationsPresenter {

    val notifications: StateFlow<NotificationsState>

    fun onViewCreated(view: NotificationsPresenterView)

    fun onResume()

    fun onSwipeToRefreshGesture()

    /** actionId is the emoji picked in a survey row, null for a row's button. */
    fun onActionButtonClicked(item: NotificationItem, actionId: Int?)

    interface NotificationsPresenterView {
        fun initViews()
        fun resetFloatingActions()
        fun showNetworkErrorMessage()
        fun updateNotificationButtonStateById(position: Int, state: ProgressButton.ButtonState)
        fun openTeamSurveyScreen(position: Int, termsVersion: Int, title: String, description: String)
        fun openNewCryptoMigration(position: Int)
        fun showErrorMessageForNotification(position: Int)
        fun hideErrorMessageForNotification(position: Int)
    }
}
