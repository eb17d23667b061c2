/*
 * Keeps an in-memory list of team invites, newest first, and sends each invite through
 * InviteTeamMemberApiRepository. addTeamMember adds a placeholder (status 0, "sending" message)
 * and notifies the callback. It then awaits the send and updates that same invite object to status
 * 2 on success or 1 on failure before notifying again. The callback always receives the shared
 * mutable list, not a copy. Error bodies are parsed as JSON to pull out the first message for the
 * email field.
 */
package com.server.auditor.ssh.client.app.interactor

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.navigation.teamtrialviasharing.TeamTrialInvite
import com.server.auditor.ssh.client.repositories.team.InviteTeamMemberApiRepository
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class InviteTeamMembersInteractor(
        private val inviteTeamMemberApiRepository: InviteTeamMemberApiRepository,
        private val callback: Callback
) {
    interface Callback {
        fun onInvitesChanged(invites: List<TeamTrialInvite>)
        fun onInviteFailed(invites: List<TeamTrialInvite>)
        fun onInviteSent(invites: List<TeamTrialInvite>)
    }

    /**
     * Grows by one at index 0 per addTeamMember call, and nothing here removes entries.
     */
    private val invites = ArrayList<TeamTrialInvite>()

    /**
     * Returns the first element of the email field's array, for example {"email":["Enter a valid
     * email."]} gives that string. The key name comes from a string resource. The result is empty
     * when the field is missing, the array is empty, or the JSON is malformed.
     */
    private fun parseErrorMessage(json: String): String {
        val fieldEmail = TermiusApplication.getTermiusAppContext().getString(R.string.team_trial_via_sharing_json_field_email)
        try {
            val error = JSONObject(json)
            if (error.has(fieldEmail)) {
                val jsonArray: JSONArray = error.getJSONArray(fieldEmail)
                if (jsonArray.length() != 0) {
                    return jsonArray.getString(0)
                }
            }
            return ""
        } catch (e: JSONException) {
            // malformed JSON yields an empty message
        }
        return ""
    }

    suspend fun addTeamMember(email: String, role: String) {
        // The id is the upper 64 bits of a random UUID and is not checked against ids already in
        // the list.
        val inviteId = UUID.randomUUID().mostSignificantBits
        val message = TermiusApplication.getTermiusAppContext().getString(R.string.role_sending_invite_label, role)
        val invite = TeamTrialInvite(inviteId, 0, email, message)
        // Added before the request so the callback can show a pending row while sendInvite
        // suspends.
        invites.add(0, invite)
        callback.onInvitesChanged(invites)
        when(val result = inviteTeamMemberApiRepository.sendInvite(email, role)) {
            is InviteTeamMemberApiRepository.Result.Success -> {
                // Across these branches status 0 means sending, 1 means failed and 2 means sent.
                invite.status = 2
                invite.message = TermiusApplication.getTermiusAppContext().getString(R.string.role_and_invite_sent, role)
                callback.onInviteSent(invites)
            }
            is InviteTeamMemberApiRepository.Result.Error -> {
                invite.status = 1
                val errorDetails = parseErrorMessage((result as InviteTeamMemberApiRepository.Result.Error).message)
                // A blank or empty backend message falls back to the generic failure text.
                if (errorDetails.isNotEmpty() && errorDetails.isNotBlank()) {
                    invite.message = TermiusApplication.getTermiusAppContext().getString(R.string.role_backend_could_not_send_invite, role, errorDetails)
                } else {
                    invite.message = TermiusApplication.getTermiusAppContext().getString(R.string.role_could_not_send_invite, role)
                }
                callback.onInviteFailed(invites)
            }
            // NetworkError and Unknown both give the generic failure text, with no backend detail.
            InviteTeamMemberApiRepository.Result.NetworkError -> {
                invite.status = 1
                invite.message = TermiusApplication.getTermiusAppContext().getString(R.string.role_could_not_send_invite, role)
                callback.onInviteFailed(invites)
            }
            is InviteTeamMemberApiRepository.Result.Unknown -> {
                invite.status = 1
                invite.message = TermiusApplication.getTermiusAppContext().getString(R.string.role_could_not_send_invite, role)
                callback.onInviteFailed(invites)
            }
        }
    }
}
