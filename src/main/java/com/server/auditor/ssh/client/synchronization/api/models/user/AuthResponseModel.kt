/*
 * Parcels a sign-in result by hand. writeToParcel writes an int flag, then the key's four strings
 * only when the flag is 1, then the account state through Java serialization. createFromParcel
 * reads the same values in the same order, so both methods must change together.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.server.auditor.ssh.client.synchronization.api.models.ApiKey

/**
 * The result of a successful sign-in: the API key (null when the server sent none) and the
 * account's state. It is Parcelable because screens pass it to each other as a navigation
 * argument.
 */
data class AuthResponseModel(
    @SerializedName("api_key")
    val apiKey: ApiKey?,
    @SerializedName("bulk_account")
    val bulkAccountResponse: BulkAccountResponse
) : Parcelable {

    /**
     * A null key is written as flag 0 with no strings, which keeps the reader from taking the
     * account state for key text.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (apiKey == null) 0 else 1)
        if (apiKey != null) {
            dest.writeString(apiKey.username)
            dest.writeString(apiKey.key)
            dest.writeString(apiKey.base64Salt)
            dest.writeString(apiKey.base64HMacSalt)
        }
        // Every class inside the account state must stay Serializable, or writing the parcel
        // fails.
        dest.writeSerializable(bulkAccountResponse)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AuthResponseModel> {
            override fun createFromParcel(source: Parcel): AuthResponseModel {
                // Reads the username, key, salt and HMAC salt in that order; with flag 0 the next
                // value is the serialized account state.
                val apiKey = if (source.readInt() == 1) {
                    ApiKey(source.readString(), source.readString(), source.readString(), source.readString())
                } else {
                    null
                }
                @Suppress("DEPRECATION")
                val bulkAccountResponse = source.readSerializable() as BulkAccountResponse
                return AuthResponseModel(apiKey, bulkAccountResponse)
            }

            override fun newArray(size: Int): Array<AuthResponseModel?> = arrayOfNulls(size)
        }
    }
}
