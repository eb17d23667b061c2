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

data class TeamMemberPublicKey(
        @SerializedName("user") val user: String,
        @SerializedName("public_key") val publicKey: String
)

data class PagingMeta(
        @SerializedName("next") val next: String? = null,
        @SerializedName("total_count") val totalCount: Int = 0
)

data class TeamMemberPublicKeyCollection(
        @SerializedName("objects") val objects: List<TeamMemberPublicKey>,
        @SerializedName("meta") val meta: PagingMeta
)
