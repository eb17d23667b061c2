/*
 * Builds and reads the bundles that carry arguments between the team trial set-up's screens. Each
 * Directions object pairs an action id with a bundle, and the matching Args class reads the same
 * keys back, so both sides must keep the keys in step. groupStep writes the group step's four
 * values. The later steps pass one serialized CreateTeamTrialSharingData, written by sharingData.
 * A missing string or primitive falls back to a default, but the sharing-data getters cast and
 * throw when that entry is absent.
 */
package com.server.auditor.ssh.client.navigation.teamtrialviasharing

import android.os.Bundle
import androidx.navigation.NavArgs
import androidx.navigation.NavDirections
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.teamtrial.CreateTeamTrialSharingData
import com.server.auditor.ssh.client.navigation.ArgumentsDirections

// The team trial set-up's arguments and actions (create_team_trial_flow), as Safe Args writes them.

/** The landing's: the group to share (local id, -1 for none; its name) and what is shared. */
class CreateTeamTrialArgs(private val bundle: Bundle) : NavArgs {
    /**
     * This reads as -1 when the bundle has no sharingGroupId, whereas the later Args classes read
     * a missing id as 0.
     */
    val sharingGroupId: Long get() = bundle.getLong("sharingGroupId", -1L)
    val groupNameKey: String get() = bundle.getString("groupNameKey").orEmpty()
    /**
     * A missing sharingKey reads as "group" here, not as empty as in the later steps.
     */
    val sharingKey: String get() = bundle.getString("sharingKey") ?: "group"

    companion object {
        /**
         * The bundle is wrapped, not copied, and every getter reads it when called, so later
         * changes to the bundle show through.
         */
        @JvmStatic fun fromBundle(bundle: Bundle) = CreateTeamTrialArgs(bundle)
    }
}

object CreateTeamTrialDirections {
    /**
     * The new-group path has no group name yet, so it passes an empty one. Otherwise its bundle
     * matches the other two landing actions.
     */
    fun actionCreateTeamTrialLandingToCreateTeamTrialNewGroup(sharingKey: String, sharingGroupId: Long,
                                                             isExistingGroupForHost: Boolean): NavDirections =
        ArgumentsDirections(R.id.action_createTeamTrialLanding_to_createTeamTrialNewGroup,
            groupStep(sharingKey, sharingGroupId, "", isExistingGroupForHost))

    fun actionCreateTeamTrialLandingToCreateTeamTrialCompanyDetails(sharingKey: String, sharingGroupId: Long,
                                                                   groupNameKey: String, isExistingGroupForHost: Boolean): NavDirections =
        ArgumentsDirections(R.id.action_createTeamTrialLanding_to_createTeamTrialCompanyDetails,
            groupStep(sharingKey, sharingGroupId, groupNameKey, isExistingGroupForHost))

    fun actionCreateTeamTrialLandingToCreateTeamTrialChooseGroup(sharingKey: String, sharingGroupId: Long,
                                                                groupNameKey: String, isExistingGroupForHost: Boolean): NavDirections =
        ArgumentsDirections(R.id.action_createTeamTrialLanding_to_createTeamTrialChooseGroup,
            groupStep(sharingKey, sharingGroupId, groupNameKey, isExistingGroupForHost))
}

/**
 * All four group-step actions share this helper, so their bundles always have the same keys.
 * CreateTeamTrialChooseGroupArgs reads all four, and CreateTeamTrialCompanyDetails's presenter
 * reads the first three.
 */
private fun groupStep(sharingKey: String, sharingGroupId: Long, groupNameKey: String, isExistingGroupForHost: Boolean) =
    Bundle().apply {
        putString("sharingKey", sharingKey)
        putLong("sharingGroupId", sharingGroupId)
        putString("groupNameKey", groupNameKey)
        putBoolean("isExistingGroupForHost", isExistingGroupForHost)
    }

class CreateTeamTrialChooseGroupArgs(private val bundle: Bundle) : NavArgs {
    val sharingKey: String get() = bundle.getString("sharingKey").orEmpty()
    val sharingGroupId: Long get() = bundle.getLong("sharingGroupId")
    val groupNameKey: String get() = bundle.getString("groupNameKey").orEmpty()
    val isExistingGroupForHost: Boolean get() = bundle.getBoolean("isExistingGroupForHost")

    companion object {
        @JvmStatic fun fromBundle(bundle: Bundle) = CreateTeamTrialChooseGroupArgs(bundle)
    }
}

object CreateTeamTrialChooseGroupDirections {
    fun actionCreateTeamTrialChooseGroupToCreateTeamTrialCompanyDetails(sharingKey: String, sharingGroupId: Long,
                                                                       groupNameKey: String, isExistingGroupForHost: Boolean): NavDirections =
        ArgumentsDirections(R.id.action_createTeamTrialChooseGroup_to_createTeamTrialCompanyDetails,
            groupStep(sharingKey, sharingGroupId, groupNameKey, isExistingGroupForHost))
}

class CreateTeamTrialAccountArgs(private val bundle: Bundle) : NavArgs {
    val sharingKey: String get() = bundle.getString("sharingKey").orEmpty()
    val sharingGroupId: Long get() = bundle.getLong("sharingGroupId")
    val groupNameKey: String get() = bundle.getString("groupNameKey").orEmpty()
    val teamNameKey: String get() = bundle.getString("teamNameKey").orEmpty()
    /**
     * Bundle.getBoolean gives false when trialFlag is absent.
     */
    val trialFlag: Boolean get() = bundle.getBoolean("trialFlag")

    companion object {
        @JvmStatic fun fromBundle(bundle: Bundle) = CreateTeamTrialAccountArgs(bundle)
    }
}

/**
 * This is the one key shared by the loading, error and offline destinations. putSerializable only
 * takes a Serializable, so CreateTeamTrialSharingData has to stay one.
 */
private fun sharingData(data: CreateTeamTrialSharingData) =
    Bundle().apply { putSerializable("createTeamTrialSharingData", data) }

object CreateTeamTrialAccountDirections {
    fun actionCreateTeamTrialAccountToCreateTeamTrialLoading(data: CreateTeamTrialSharingData): NavDirections =
        ArgumentsDirections(R.id.action_createTeamTrialAccount_to_createTeamTrialLoading, sharingData(data))
}

class CreateTeamTrialLoadingArgs(private val bundle: Bundle) : NavArgs {
    /**
     * There is no null check. If the entry is absent, getSerializable gives null and the cast to a
     * non-null type throws.
     */
    val createTeamTrialSharingData: CreateTeamTrialSharingData
        get() = bundle.getSerializable("createTeamTrialSharingData") as CreateTeamTrialSharingData

    companion object {
        @JvmStatic fun fromBundle(bundle: Bundle) = CreateTeamTrialLoadingArgs(bundle)
    }
}

object CreateTeamTrialLoadingDirections {
    /**
     * Only a Long travels here. CreateTeamTrialInviteColleaguesArgs reads it back as 0 when it is
     * absent.
     */
    fun actionCreateTeamTrialLoadingToInviteColleagues(inviteColleaguesData: Long): NavDirections =
        ArgumentsDirections(R.id.action_createTeamTrialLoading_to_inviteColleagues,
            Bundle().apply { putLong("inviteColleaguesData", inviteColleaguesData) })

    /**
     * This returns the concrete class rather than NavDirections, so a caller can chain
     * setErrorDescription before navigating.
     */
    fun actionCreateTeamTrialLoadingToCreateTeamTrialError(data: CreateTeamTrialSharingData) = ToCreateTeamTrialError(data)

    fun actionCreateTeamTrialLoadingToCreateTeamTrialOffline(data: CreateTeamTrialSharingData): NavDirections =
        ArgumentsDirections(R.id.action_createTeamTrialLoading_to_createTeamTrialOffline, sharingData(data))

    /** Without a description the error screen shows its default one. */
    class ToCreateTeamTrialError(data: CreateTeamTrialSharingData) : NavDirections {
        // The bundle is built once per instance. setErrorDescription writes into it and
        // getArguments returns that same bundle, so a description set before navigating is carried
        // along.
        private val arguments = sharingData(data)

        // Returns this for chaining. Calling it twice keeps the last description.
        fun setErrorDescription(errorDescription: String) = apply { arguments.putString("errorDescription", errorDescription) }

        override fun getActionId() = R.id.action_createTeamTrialLoading_to_createTeamTrialError

        override fun getArguments() = arguments
    }
}

class CreateTeamTrialErrorArgs(private val bundle: Bundle) : NavArgs {
    val createTeamTrialSharingData: CreateTeamTrialSharingData
        get() = bundle.getSerializable("createTeamTrialSharingData") as CreateTeamTrialSharingData
    /**
     * Reads as empty when setErrorDescription was never called.
     */
    val errorDescription: String get() = bundle.getString("errorDescription").orEmpty()

    companion object {
        @JvmStatic fun fromBundle(bundle: Bundle) = CreateTeamTrialErrorArgs(bundle)
    }
}

object CreateTeamTrialErrorDirections {
    /**
     * The retry sends the same sharing data back to the loading step, so it repeats the values the
     * failed attempt used.
     */
    fun actionCreateTeamTrialErrorToCreateTeamTrialLoading(data: CreateTeamTrialSharingData): NavDirections =
        ArgumentsDirections(R.id.action_createTeamTrialError_to_createTeamTrialLoading, sharingData(data))
}

class CreateTeamTrialInviteColleaguesArgs(private val bundle: Bundle) : NavArgs {
    val inviteColleaguesData: Long get() = bundle.getLong("inviteColleaguesData")

    companion object {
        @JvmStatic fun fromBundle(bundle: Bundle) = CreateTeamTrialInviteColleaguesArgs(bundle)
    }
}

object CreateTeamTrialInviteColleaguesDirections {
    /**
     * The success screen gets only the group id, under the same sharingGroupId key that the group
     * steps use.
     */
    fun actionInviteColleaguesToCreateTeamTrialSuccess(sharingGroupId: Long): NavDirections =
        ArgumentsDirections(R.id.action_inviteColleagues_to_createTeamTrialSuccess,
            Bundle().apply { putLong("sharingGroupId", sharingGroupId) })
}
