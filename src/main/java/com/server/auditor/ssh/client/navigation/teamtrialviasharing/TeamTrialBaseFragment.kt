/*
 * Holds the invite-colleagues logic that its subclasses share. Typed e-mails go to an
 * InviteTeamMembersInteractor, whose callbacks redraw the invite list with each invite's text and
 * a status colour. Subclasses supply the Continue and copy-link behaviour and may hook onFinish. A
 * back-press callback tied to this fragment sends Back to finishFlow, which runs onFinish and then
 * finishes the whole activity.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.interactor.InviteTeamMembersInteractor
import com.server.auditor.ssh.client.app.repository.AppApiKeyRepository
import com.server.auditor.ssh.client.repositories.team.InviteTeamMemberApiRepository
import kotlinx.coroutines.launch
import moxy.MvpAppCompatFragment

/**
 * The screens that invite colleagues to the team: an e-mail is invited as a member and listed
 * with how its invite went (sending, sent, or the reason it failed); the invitation link can be
 * copied; Continue is each screen's own. Back ends the flow.
 */
abstract class TeamTrialBaseFragment : MvpAppCompatFragment(R.layout.team_trial_invite_colleagues),
    InviteTeamMembersInteractor.Callback {

    /**
     * The interactor is created with the fragment, with this fragment as its callback, so results
     * come back through onInvitesChanged, onInviteFailed and onInviteSent.
     */
    private val inviteInteractor = InviteTeamMembersInteractor(
        InviteTeamMemberApiRepository(AppApiKeyRepository(AppSettings.getInstance().keyValueStorage)), this)
    private lateinit var backPressedCallback: OnBackPressedCallback

    abstract fun initContinueButtonListener()

    abstract fun onCopyInvitationLinkButtonPressed()

    /** Runs as the flow ends. */
    open fun onFinish() = Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With this fragment as lifecycle owner, the callback only handles Back while the fragment
        // is at least started. The reference is kept so onDestroy can remove it.
        backPressedCallback = requireActivity().onBackPressedDispatcher.addCallback(this) { onBackPressed() }
    }

    override fun onDestroy() {
        backPressedCallback.remove()
        super.onDestroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A subclass that overrides initView must call super, or the invite, copy-link and
        // Continue listeners are never set.
        initView()
    }

    open fun initView() {
        val view = requireView()
        view.findViewById<View>(R.id.invite_button).setOnClickListener {
            val field = view.findViewById<EditText>(R.id.invite_email_field)
            // The address is read and the field is cleared before the request starts, so the next
            // address can be typed at once. An address of only spaces is passed on as an empty
            // string.
            val email = field.text.toString().trim()
            field.text = null
            // The coroutine runs in the fragment's lifecycleScope, so it is cancelled when the
            // fragment is destroyed. The member's role comes from a string resource.
            lifecycleScope.launch { inviteInteractor.addTeamMember(email, getString(R.string.team_trial_invite_role)) }
        }
        view.findViewById<View>(R.id.copy_invitation_link_button).setOnClickListener { onCopyInvitationLinkButtonPressed() }
        initContinueButtonListener()
    }

    open fun onBackPressed() = finishFlow()

    /**
     * onFinish runs before finish(), while the activity is still available to subclasses.
     */
    open fun finishFlow() {
        onFinish()
        requireActivity().finish()
    }

    fun setContinueButtonText(text: String) {
        requireView().findViewById<TextView>(R.id.continue_button).text = text
    }

    /**
     * All three callbacks redraw the full list from the list they receive.
     */
    override fun onInvitesChanged(invites: List<TeamTrialInvite>) = showInvites(invites)

    override fun onInviteFailed(invites: List<TeamTrialInvite>) = showInvites(invites)

    override fun onInviteSent(invites: List<TeamTrialInvite>) = showInvites(invites)

    private fun showInvites(invites: List<TeamTrialInvite>) {
        // A callback can arrive while there is no view, either before onViewCreated or after the
        // view is destroyed. In that case nothing is drawn.
        val list = view?.findViewById<LinearLayout>(R.id.invites_list) ?: return
        // The rows are rebuilt from scratch each time, so the given list must hold every invite,
        // not just the changed one.
        list.removeAllViews()
        for (invite in invites) {
            list.addView(TextView(requireContext()).apply {
                text = getString(R.string.team_trial_invite_row, invite.email, invite.message)
                // The status is used directly as an index into STATUS_COLORS, so it must be 0, 1
                // or 2. Any other value throws ArrayIndexOutOfBoundsException.
                setTextColor(ContextCompat.getColor(requireContext(), STATUS_COLORS[invite.status]))
            })
        }
    }

    private companion object {
        /** Sending, failed, sent. */
        val STATUS_COLORS = intArrayOf(R.color.team_trial_invite_sending, R.color.team_trial_invite_failed,
            R.color.team_trial_invite_sent)
    }
}
