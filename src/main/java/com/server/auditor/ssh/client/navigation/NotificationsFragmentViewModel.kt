/*
 * Turns the messages fetched through the shared notifications interactor into list rows and
 * publishes them as a state flow that goes from Loading to Loaded. The view attaches in
 * onViewCreated. Each onResume or pull to refresh fetches the messages again. A failed fetch shows
 * a network error but still fills the list from the interactor's last payload. A row's action
 * finds its message by id in the messages kept from the last load, and the result goes back to the
 * view by the row's position.
 */
package com.server.auditor.ssh.client.navigation

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.server.auditor.ssh.client.analytics.NotificationsRepository
import com.server.auditor.ssh.client.analytics.NotificationsRepository.NotificationsState
import com.server.auditor.ssh.client.app.AppComponents
import com.server.auditor.ssh.client.fragments.ConfirmAccessPopUpViewModel
import com.server.auditor.ssh.client.recycler.NotificationItem
import com.server.auditor.ssh.client.recycler.NotificationModel
import com.server.auditor.ssh.client.recycler.TeamAccessNotification
import com.server.auditor.ssh.client.utils.DateTimeUtils
import com.server.auditor.ssh.client.widget.ProgressButton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Loads the account's messages into rows (on each return to the list and on pull to refresh) and
 * carries out a row's action: a survey's emoji is reported, enabling the encryption opens its
 * wizard, a team member's access is granted by the key exchange.
 */
class NotificationsFragmentViewModel : ViewModel(), NotificationsPresenter {

    /**
     * The interactor is shared through AppComponents, so a payload fetched here is also what other
     * screens see as the last one.
     */
    private val interactor = AppComponents.components.getNotificationsInteractor()
    private val repository = NotificationsRepository()
    private val state = MutableStateFlow<NotificationsState>(NotificationsState.Loading)
    /**
     * Null before onViewCreated and after onCleared, so every call on it is made with ?. and does
     * nothing while no view is attached.
     */
    private var view: NotificationsPresenter.NotificationsPresenterView? = null
    /**
     * Kept from the last load so that a clicked row can be matched to its full message, including
     * fields the row does not hold.
     */
    private var messages: List<InAppMessage> = emptyList()
    /**
     * Rows in list order. Positions sent to the view index this list, not messages, because
     * messages of unknown types have no row.
     */
    private var items: List<NotificationItem> = emptyList()

    override val notifications: StateFlow<NotificationsState>
        get() = state

    override fun onViewCreated(view: NotificationsPresenter.NotificationsPresenterView) {
        this.view = view
        view.resetFloatingActions()
        view.initViews()
    }

    override fun onResume() = load()

    override fun onSwipeToRefreshGesture() = load()

    private fun load() {
        state.value = NotificationsState.Loading
        viewModelScope.launch {
            val payload = interactor.refresh()
            // Null means the fetch failed. The list is still refreshed below from what was fetched
            // before.
            if (payload == null) {
                view?.showNetworkErrorMessage()
            }
            // Falls back to the last payload, then to an empty list. For example, a first load
            // with no network and nothing fetched yet ends as Loaded with no rows.
            messages = (payload ?: interactor.lastPayload)?.messages.orEmpty()
            // Messages whose type has no row are dropped here.
            items = messages.mapNotNull { toItem(it) }
            state.value = NotificationsState.Loaded(items)
        }
    }

    private fun toItem(message: InAppMessage): NotificationItem? {
        // A message without createdAt gets an empty time text.
        val time = message.createdAt?.let { DateTimeUtils.formatDateTime(it) }.orEmpty()
        return when (message.type) {
            TEAM_ACCESS -> TeamAccessNotification(
                message.id, message.title.orEmpty(), message.memberEmail.orEmpty(), time,
                message.isRead, TEAM_ACCESS, message.buttonName,
                message.memberAvatar?.let { Uri.parse(it) }, message.memberId
            )
            CHANGELOG, SURVEY, ENABLE_CRYPTO, ROOTED -> NotificationModel(
                message.id, message.title.orEmpty(), message.description.orEmpty(), time,
                message.isRead, message.type, message.buttonName
            )
            else -> null
        }
    }

    override fun onActionButtonClicked(item: NotificationItem, actionId: Int?) {
        // Will be -1 when the current list holds no item equal to the clicked one.
        val position = items.indexOf(item)
        // Returns silently when the clicked row's message is no longer among the loaded messages.
        val message = messages.firstOrNull { it.id == item.id } ?: return
        // Only the first matching branch runs. Changelog and rooted rows, and survey clicks
        // without an emoji, do nothing.
        when {
            item is TeamAccessNotification -> grantAccess(position, message)
            item.type == SURVEY && actionId != null -> viewModelScope.launch {
                // The emoji is reported first. The survey screen opens only after the cloud
                // service accepts the answer.
                if (repository.sendSurveyAnswer(message.id, actionId)) {
                    view?.openTeamSurveyScreen(actionId, message.termsVersion, item.title, item.description)
                } else {
                    view?.showNetworkErrorMessage()
                }
            }
            item.type == ENABLE_CRYPTO -> view?.openNewCryptoMigration(position)
        }
    }

    private fun grantAccess(position: Int, message: InAppMessage) {
        view?.hideErrorMessageForNotification(position)
        view?.updateNotificationButtonStateById(position, ProgressButton.ButtonState.IndeterminateState)
        viewModelScope.launch {
            // A member without a public key gives false without any exchange. Any exception in the
            // lookup or the exchange also counts as a failure.
            val granted = try {
                val publicKey = ConfirmAccessPopUpViewModel.findMemberPublicKey(message)
                publicKey != null && ConfirmAccessPopUpViewModel.exchangeKey(message, publicKey)
            } catch (e: Exception) {
                false
            }
            // A success leaves the button complete. A failure resets it so the user can try again
            // and shows the row's error.
            if (granted) {
                view?.updateNotificationButtonStateById(position, ProgressButton.ButtonState.CompleteState)
            } else {
                view?.updateNotificationButtonStateById(position, ProgressButton.ButtonState.DefaultState)
                view?.showErrorMessageForNotification(position)
            }
        }
    }

    /**
     * Drops the view so that coroutines still finishing cannot call into a view that is gone.
     */
    override fun onCleared() {
        view = null
    }

    companion object {
        const val CHANGELOG = "changelog"
        const val SURVEY = "survey"
        const val ENABLE_CRYPTO = "enable_crypto"
        const val ROOTED = "rooted"
        const val TEAM_ACCESS = "team_access"
    }
}
