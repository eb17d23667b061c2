package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The personal subscription: plan, payment state and the period paid for.
 */
data class PersonalSubscriptionResponse(
    @SerializedName("plan_id")
    val planId: String?,
    @SerializedName("is_paid")
    val isPaid: Boolean,
    @SerializedName("is_auto_renew")
    val isAutoRenew: Boolean,
    @SerializedName("is_canceled")
    val isCanceled: Boolean,
    @SerializedName("is_trial")
    val isTrial: Boolean,
    @SerializedName("is_expired")
    val isExpired: Boolean,
    @SerializedName("plan_name")
    val planName: String?,
    @SerializedName("plan_type")
    val planType: String?,
    @SerializedName("status")
    val status: String?,
    @SerializedName("current_period")
    val currentPeriod: CurrentPeriodReponse?,
    @SerializedName("currency")
    val currency: String?,
    @SerializedName("price")
    val price: String?,
    @SerializedName("start_date")
    val startDate: String?,
    @SerializedName("end_date")
    val endDate: String?
) : Serializable
