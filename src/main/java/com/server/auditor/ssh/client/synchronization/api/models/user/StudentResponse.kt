/*
 * Student status of the account: the flag, the school and the period, with dates as the server's
 * text.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Serializable so it can travel inside BulkAccountResponse when AuthResponseModel is parcelled.
 */
data class StudentResponse(
    @SerializedName("is_student")
    val isStudent: Boolean,
    @SerializedName("school_name")
    val schoolName: String?,
    @SerializedName("start_date")
    val startDate: String?,
    @SerializedName("end_date")
    val endDate: String?
) : Serializable
