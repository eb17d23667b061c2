package com.server.auditor.ssh.client.navigation

import com.google.gson.annotations.SerializedName

/**
 * A message the cloud service sends the account. Its type names its row in the notifications
 * list; a message with an action opens a screen by itself while it is active. A team-access
 * message names the team member asking for access and the member's waiting encrypted key.
 */
data class InAppMessage(
    @SerializedName("id") val id: Int,
    @SerializedName("type") val type: String? = null,
    @SerializedName("action") val action: String? = null,
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("button_name") val buttonName: String? = null,
    @SerializedName("created_at") val createdAt: String? = null,
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("is_active") val isActive: Boolean = false,
    @SerializedName("member_id") val memberId: Long = 0,
    @SerializedName("member_email") val memberEmail: String? = null,
    @SerializedName("member_avatar") val memberAvatar: String? = null,
    @SerializedName("encrypted_key") val encryptedKey: String? = null,
    @SerializedName("terms_version") val termsVersion: Int = 0
)

/**
 * The account's messages as last fetched.
 */
class NotificationsPayload(val messages: List<InAppMessage>)
