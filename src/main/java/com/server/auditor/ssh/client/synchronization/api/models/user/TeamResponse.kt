package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The team the user belongs to. owner is the owner's email; slotsCount the number of members the
 * plan allows.
 */
data class TeamResponse(
    @SerializedName("id")
    val id: Long,
    @SerializedName("name")
    val name: String,
    @SerializedName("owner")
    val owner: String,
    @SerializedName("members_count")
    val membersCount: Int,
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("slots_count")
    val slotsCount: Int,
    /**
     * The user's role in the team: "owner", "admin" or "member".
     */
    @SerializedName("role")
    val role: String?,
    @SerializedName("description")
    val description: String?,
    @SerializedName("is_default")
    val isDefault: Boolean,
    @SerializedName("ids")
    val ids: List<Long>?
) : Serializable {

    val isOwner: Boolean
        get() = role == ROLE_OWNER

    companion object {
        const val ROLE_OWNER = "owner"
    }
}
