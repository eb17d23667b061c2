package com.server.auditor.ssh.client.contracts.auth

import android.os.Parcel
import android.os.Parcelable
import com.server.auditor.ssh.client.synchronization.api.models.user.AuthResponseModel

/**
 * What the two-factor screen hands back to the log-in: the sign-in its code completed, and whether
 * it was a team account's with personal data on the device (which asks for the team set-up).
 */
class Login2faAuthResponseModel(
    val authResponseModel: AuthResponseModel,
    val teamWithPersonalData: Boolean
) : Parcelable {

    override fun writeToParcel(dest: Parcel, flags: Int) {
        authResponseModel.writeToParcel(dest, flags)
        dest.writeInt(if (teamWithPersonalData) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Login2faAuthResponseModel> {
            override fun createFromParcel(source: Parcel) =
                Login2faAuthResponseModel(AuthResponseModel.CREATOR.createFromParcel(source), source.readInt() == 1)

            override fun newArray(size: Int): Array<Login2faAuthResponseModel?> = arrayOfNulls(size)
        }
    }
}
