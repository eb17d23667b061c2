package com.server.auditor.ssh.client.synchronization.api.models.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The signed-in user's account. The last five values come only from the REST API; the gRPC
 * sign-in leaves them null.
 */
data class AccountResponse(
    @SerializedName("user_id")
    val userId: Long?,
    @SerializedName("team_id")
    val teamId: Long?,
    @SerializedName("is_verified")
    val isVerified: Boolean,
    /**
     * True when the user is a member of a team.
     */
    @SerializedName("team")
    val team: Boolean?,
    @SerializedName("has_personal_plan")
    val hasPersonalPlan: Boolean,
    @SerializedName("is_paid")
    val isPaid: Boolean,
    @SerializedName("is_blocked")
    val isBlocked: Boolean,
    @SerializedName("feature_toggles")
    val featureToggles: FeatureTogglesResponse?,
    @SerializedName("authorized_features")
    val authorizedFeatures: AuthorizedFeaturesResponse?,
    @SerializedName("username")
    val username: String?,
    @SerializedName("first_name")
    val firstName: String?,
    @SerializedName("last_name")
    val lastName: String?,
    @SerializedName("email")
    val email: String?,
    @SerializedName("phone")
    val phone: String?,
    @SerializedName("avatar")
    val avatar: String?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("current_period")
    val currentPeriod: CurrentPeriodReponse?,
    @SerializedName("language")
    val language: String?,
    @SerializedName("country")
    val country: String?,
    @SerializedName("timezone")
    val timezone: String?,
    @SerializedName("referrer")
    val referrer: String?,
    @SerializedName("is_email_confirmed")
    val isEmailConfirmed: Boolean,
    @SerializedName("plan_type")
    val planType: String? = null,
    /**
     * The server time of the response.
     */
    @SerializedName("now")
    val now: String? = null,
    @SerializedName("user_type")
    val userType: String? = null,
    /**
     * Which expiry screen the app shows when the plan has run out; null when none.
     */
    @SerializedName("expired_screen_type")
    val expiredScreenType: String? = null,
    @SerializedName("pro_mode")
    val proMode: Boolean? = null
) : Serializable
