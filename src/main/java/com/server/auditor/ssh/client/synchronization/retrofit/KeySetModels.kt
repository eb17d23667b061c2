package com.server.auditor.ssh.client.synchronization.retrofit

import com.google.gson.annotations.SerializedName

/**
 * The account's key pair, its private key encrypted on the device.
 */
data class EncryptedPersonalKeySet(
        @SerializedName("public_key") val publicKey: String,
        @SerializedName("encrypted_private_key") val encryptedPrivateKey: String
)

/**
 * The team's encryption key, encrypted for this account.
 */
data class EncryptedEncryptionKey(
        @SerializedName("encrypted_key") val encryptedKey: String
)

data class NewEncryptedEncryptionKey(
        @SerializedName("encrypted_key") val encryptedKey: String,
        @SerializedName("shared_secret") val sharedSecret: String
)

/**
 * A team member's public key (null until the member has one) and whether the owner has approved it,
 * handing the member the team key.
 */
data class TeamMemberPublicKey(
        @SerializedName("user") val user: String,
        @SerializedName("public_key") val publicKey: String?,
        @SerializedName("has_team_key") val hasTeamKey: Boolean = false
)

data class PagingMeta(
        @SerializedName("next") val next: String? = null,
        @SerializedName("total_count") val totalCount: Int = 0
)

data class TeamMemberPublicKeyCollection(
        @SerializedName("objects") val objects: List<TeamMemberPublicKey>,
        @SerializedName("meta") val meta: PagingMeta
)
