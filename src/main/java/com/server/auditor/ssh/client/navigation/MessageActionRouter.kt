/*
 * Routes incoming in-app messages by their action string: one action opens the new-crypto
 * migration screen, and another queues the message and shows a confirmation bottom sheet. The
 * sheet appears only once the host activity is resumed and no excluded activity or fragment is
 * showing. Messages whose id the interactor reports as handled are ignored. A FIFO queue and a
 * dialogShown flag keep a second sheet from opening until the first is dismissed. Dismissing
 * removes that message and re-runs routing with null, which shows the next queued one.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.whenStateAtLeast
import androidx.navigation.fragment.NavHostFragment
import com.crystalnix.termius.libtermius.wrappers.KeyboardInteractiveRequestActivity
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.fragments.ConfirmAccessDialog
import com.server.auditor.ssh.client.fragments.account.auth.AuthenticationScreenFragment
import com.server.auditor.ssh.client.fragments.userprofile.UserProfileActivity
import com.server.auditor.ssh.client.navigation.notifications.newcrypto.NewCryptoActivity
import com.server.auditor.ssh.client.navigation.totp.ChangeEmailRequireTwoFactorCode
import com.server.auditor.ssh.client.navigation.totp.ChangePasswordRequireTwoFactorCode
import com.server.auditor.ssh.client.navigation.totp.LoginRequireTwoFactorCode
import com.server.auditor.ssh.client.pincode.PinScreenActivity
import com.server.auditor.ssh.client.repositories.NewCryptoAnalyticsRepository
import kotlinx.coroutines.launch
import java.util.LinkedList
import java.util.Queue

class MessageActionRouter(
    private val containerView: InAppNotificationRouterActivity,
    private val newCryptoAnalyticsRepository: NewCryptoAnalyticsRepository,
    private val notificationForceActionInteractor: NotificationForceActionInteractor
) {
    /**
     * Set when a sheet is shown and cleared only in onDismissed; while it is true, routing can
     * still queue messages but shows nothing.
     */
    private var dialogShown = false
    /**
     * The head is the message on screen, and it stays queued until its sheet is dismissed, so an
     * equal message arriving meanwhile is not added twice.
     */
    private val messageQueue: Queue<InAppMessage> = LinkedList()

    private val listener = object : ConfirmAccessDialog.Listener {

        override fun onConfirmed(inAppMessage: InAppMessage) {
            // Marking the id handled makes handleInAppMessage ignore later deliveries of it; queue
            // and flag are left for onDismissed to clear.
            markNotificationAsRead(inAppMessage.id)
        }

        override fun onDismissed(inAppMessage: InAppMessage) {
            // The message is removed before the flag is cleared and routing re-runs with null, so
            // the next queued message becomes the head and is shown.
            messageQueue.remove(inAppMessage)
            dialogShown = false
            routeToConfirmAccess(null)
        }

        override fun onRemindLater(inAppMessage: InAppMessage) {
            markNotificationAsRead(inAppMessage.id)
        }
    }

    /**
     * Takes the first visible fragment and, when it is a NavHostFragment, recurses into its child
     * manager, so the result is the screen inside navigation hosts; a null manager or no visible
     * fragment gives null.
     */
    private fun findTopVisibleFragment(manager: FragmentManager?): Fragment? {
        var fragment = manager?.fragments?.filterNotNull()?.find { it.isVisible }
        if (fragment is NavHostFragment) {
            fragment = findTopVisibleFragment(fragment.childFragmentManager)
        }
        return fragment
    }

    private fun isNotificationBlocked(id: Int) = notificationForceActionInteractor.isActionHandled(id)

    private fun showGrantAccessBottomSheet(inAppMessage: InAppMessage) {
        val grantAccessDialog = ConfirmAccessDialog(inAppMessage, listener)
        grantAccessDialog.show(
            containerView.supportFragmentManager,
            "GrantAccessBottomSheetDialogFragment"
        )
        dialogShown = true
    }

    /**
     * The coroutine suspends until the activity is at least RESUMED, so a call made in the
     * background is deferred rather than lost. The account, login, activity and fragment checks
     * come before queueing, so a message arriving while one of them returns is not queued.
     */
    private fun routeToConfirmAccess(inAppMessage: InAppMessage?) {
        containerView.lifecycleScope.launch {
            containerView.lifecycle.whenStateAtLeast(Lifecycle.State.RESUMED) {
                if (AppSettings.getInstance().isAccountLocked()) return@whenStateAtLeast
                if (!AppSettings.getInstance().isLoggedIn()) return@whenStateAtLeast
                // Never show the dialog on top of these activities
                when (containerView) {
                    is NewCryptoActivity -> return@whenStateAtLeast
                    is PinScreenActivity -> return@whenStateAtLeast
                    is TermiusTrialExpiredActivity -> return@whenStateAtLeast
                    is FetchingAccountActivity -> return@whenStateAtLeast
                    is DowngradeToPersonalActivity -> return@whenStateAtLeast
                    is UserProfileActivity -> return@whenStateAtLeast
                }
                // Nor while one of these screens is the visible fragment
                when (findTopVisibleFragment(containerView.supportFragmentManager)) {
                    is MasterPassword -> return@whenStateAtLeast
                    is MasterPasswordExpired -> return@whenStateAtLeast
                    is LoginRequireTwoFactorCode -> return@whenStateAtLeast
                    is ChangeEmail -> return@whenStateAtLeast
                    is ChangeEmailRequireTwoFactorCode -> return@whenStateAtLeast
                    is ChangePassword -> return@whenStateAtLeast
                    is ChangePasswordRequireTwoFactorCode -> return@whenStateAtLeast
                    is NotificationsFragment -> return@whenStateAtLeast
                    is AuthenticationScreenFragment -> return@whenStateAtLeast
                }
                if (inAppMessage != null && !messageQueue.contains(inAppMessage)) {
                    messageQueue.add(inAppMessage)
                }
                // With a null argument this still shows the head of the queue, which is how
                // onDismissed advances to the next message.
                val messageForShow = messageQueue.peek() ?: return@whenStateAtLeast
                // While this flag is set the sheet is not shown, but the message stays queued for
                // a later routing call.
                if (KeyboardInteractiveRequestActivity.sIsOpened) {
                    return@whenStateAtLeast
                }
                if (dialogShown) {
                    return@whenStateAtLeast
                }
                showGrantAccessBottomSheet(
                    inAppMessage = messageForShow
                )
            }
        }
    }

    private fun migrateToNewCrypto(inAppMessage: InAppMessage) {
        // When migration is disabled or already completed nothing happens, and the id is not
        // marked handled, so a later message with that id is handled again.
        if (!AppSettings.getInstance().isNewCryptoMigrationEnabled()) return
        if (AppSettings.getInstance().isNewCryptoMigrationCompleted()) return
        newCryptoAnalyticsRepository.trackNewCryptoScreenOpened()
        containerView.startActivity(Intent(containerView, NewCryptoActivity::class.java))
        markNotificationAsRead(inAppMessage.id)
    }

    private fun markNotificationAsRead(id: Int) {
        notificationForceActionInteractor.markActionHandled(id)
    }

    fun handleInAppMessage(inAppMessage: InAppMessage) {
        // Ids already handled, for example after confirm, remind later or a started migration, end
        // here.
        if (isNotificationBlocked(inAppMessage.id)) {
            return
        }
        // Actions other than these two strings are ignored.
        when (inAppMessage.action) {
            "termius-message://migrate-to-new-crypto" -> {
                migrateToNewCrypto(inAppMessage)
            }
            "termius-message://kex" -> {
                routeToConfirmAccess(inAppMessage)
            }
        }
    }

}
