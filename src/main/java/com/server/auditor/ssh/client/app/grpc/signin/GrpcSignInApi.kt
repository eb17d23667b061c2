/*
 * Runs the sign-in as JSON POSTs over OkHttp, one request per step, all queued on one
 * single-thread executor so answers are handled in the order the requests were sent. connect()
 * only stores the callback. signIn() and then sendClientProof() must be called in that order,
 * because the session id set by the first answer is carried by the proof request. receive() maps
 * the HTTP status and the body's status field to a Callback method. disconnect() clears the
 * callback so that answers still in flight are discarded.
 */
package com.server.auditor.ssh.client.app.grpc.signin

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import java.util.concurrent.Executors

/**
 * The sign-in exchange with the cloud service: the user's name goes out, the server's SRP public
 * data comes back, the client's proof goes out and the server's proof with the encrypted API key
 * comes back. Each step is one message on the sign-in channel; every answer reaches the callback
 * on the channel's own thread. The channel goes to the cloud service at the app's base-address
 * setting; the target a caller names is the production service's, which no run reaches.
 */
class GrpcSignInApi {

    /**
     * A single OkHttp client with its default settings serves every step.
     */
    private val client = OkHttpClient()
    private val gson = Gson()
    /**
     * One worker thread means a second step's request cannot start until the earlier answer has
     * been handled.
     */
    private val channel = Executors.newSingleThreadExecutor()
    /**
     * The caller's thread writes this field and the worker reads it, hence volatile. send()
     * compares against it to drop answers meant for a callback that has since been replaced or
     * cleared.
     */
    @Volatile
    private var callback: Callback? = null
    /**
     * Holds the server's session id from the public_data answer; it is null before that answer and
     * after connect() or disconnect().
     */
    @Volatile
    private var session: String? = null

    /**
     * Records the callback and clears any session left from an earlier sign-in; nothing goes over
     * the network until signIn().
     */
    fun connect(target: String, callback: Callback) {
        this.callback = callback
        session = null
    }

    /**
     * The answer arrives as onServerPublicDataReceived, onLegacyRequired, onOtpError, or one of
     * the error callbacks.
     */
    fun signIn(
        username: String, otp: String, firebaseToken: String, deviceName: String, deviceSubName: String,
        deviceToken: String, osVersion: String, appVersion: String, pushToken: String
    ) {
        // The device details are nested under "device". Each value is sent as given, empty strings
        // included.
        val device = JsonObject().apply {
            addProperty("name", deviceName)
            addProperty("sub_name", deviceSubName)
            addProperty("token", deviceToken)
            addProperty("os_version", osVersion)
            addProperty("app_version", appVersion)
            addProperty("push_token", pushToken)
        }
        send("signin/", JsonObject().apply {
            addProperty("username", username)
            addProperty("otp_token", otp)
            addProperty("firebase_token", firebaseToken)
            add("device", device)
        })
    }

    /**
     * publicData and proof are the client's A and M1, for example from
     * SrpSession.clientPublicData() and clientProof().
     */
    fun sendClientProof(publicData: String, proof: String) {
        send("signin/proof/", JsonObject().apply {
            // The message, including session, is built on the caller's thread when this method
            // runs, not when the worker sends it. So it must be called after
            // onServerPublicDataReceived has delivered the session.
            addProperty("session", session)
            addProperty("public_data", publicData)
            addProperty("proof", proof)
        })
    }

    /** Nothing reaches the callback after this. */
    fun disconnect() {
        callback = null
        session = null
    }

    private fun send(path: String, message: JsonObject) {
        // With no callback, either before connect() or after disconnect(), the message is dropped
        // without being sent.
        val receiver = callback ?: return
        channel.execute {
            try {
                // The URL is built at send time from RetrofitHelper's base address plus a fixed
                // prefix, for example base + "api/v1/auth/signin/". This only works if the base
                // address ends with a slash.
                val request = Request.Builder()
                    .url(RetrofitHelper.getBaseUrl() + "api/v1/auth/" + path)
                    .post(RequestBody.create(MediaType.get("application/json"), gson.toJson(message)))
                    .build()
                client.newCall(request).execute().use { response ->
                    val text = response.body()?.string().orEmpty()
                    // An empty body becomes an empty object, so only the HTTP code can match. A
                    // body that is not a JSON object throws and is reported through onException.
                    val body = if (text.isEmpty()) JsonObject() else JsonParser.parseString(text).asJsonObject
                    // This is an identity check against the current callback. An answer that
                    // arrives after disconnect(), or after connect() with a different callback, is
                    // dropped.
                    if (callback === receiver) {
                        receive(receiver, response.code(), body)
                    }
                }
            } catch (e: IOException) {
                // IOException is caught before the general Exception, so network and timeout
                // failures, including failures reading the body, go to onNetworkError rather than
                // onException.
                if (callback === receiver) receiver.onNetworkError()
            } catch (e: Exception) {
                if (callback === receiver) receiver.onException(e)
            }
        }
    }

    /**
     * A success needs both HTTP 200 and a known status string. A 200 with any other status skips
     * the 4xx and 5xx ranges and reaches onUnexpectedStatus. For example, 200 with "legacy" calls
     * onLegacyRequired, 404 calls onClientError with the detail, and 302 calls onUnexpectedStatus.
     */
    private fun receive(receiver: Callback, code: Int, body: JsonObject) {
        // detail becomes an empty string when absent; a detail that is not a string throws and
        // ends in onException.
        val detail = body.get("detail")?.asString.orEmpty()
        when {
            code == 200 && body.get("status")?.asString == "public_data" -> {
                // The session is stored before the callback runs, so a sendClientProof() made from
                // inside onServerPublicDataReceived already carries it. A missing session key
                // throws and is reported through onException.
                session = body.get("session").asString
                receiver.onServerPublicDataReceived(
                    body.get("public_data").asString, body.get("salt").asString, body.get("identifier").asString
                )
            }
            code == 200 && body.get("status")?.asString == "legacy" -> receiver.onLegacyRequired()
            code == 200 && body.get("status")?.asString == "otp_error" -> receiver.onOtpError(detail)
            code == 200 && body.get("status")?.asString == "proof" -> receiver.onServerProofReceived(
                body.get("server_proof").asString, body.get("encrypted_api_key").asString, body.get("salt").asString,
                body.get("hmac_salt").asString, body.get("session_salt").asString,
                gson.fromJson(body.get("bulk_account"), BulkAccountData::class.java) ?: BulkAccountData()
            )
            // These exact codes are tested before the generic 4xx range, so the order matters:
            // with the range check first, a 401 would go to onClientError instead of
            // onInvalidCredentials.
            code == 401 -> receiver.onInvalidCredentials()
            code == 403 -> receiver.onBlocked()
            code == 426 -> receiver.onAppOutdated(detail)
            code == 429 -> receiver.onRejected(detail)
            code / 100 == 4 -> receiver.onClientError(detail)
            code / 100 == 5 -> receiver.onServerError(detail)
            else -> receiver.onUnexpectedStatus()
        }
    }

    /** The outcomes of a sign-in; LoginInteractor answers each. */
    interface Callback {
        fun onNetworkError()
        fun onServerProofReceived(
            serverProof: String, encryptedApiKey: String, salt: String, hmacSalt: String,
            sessionSalt: String, bulkAccount: BulkAccountData
        )
        fun onServerPublicDataReceived(publicData: String, salt: String, identifier: String)
        fun onError(message: String)
        fun onLegacyRequired()
        fun onInvalidCredentials()
        fun onUnknownError(message: String)
        fun onException(e: Exception)
        fun onServerError(message: String)
        fun onClientError(message: String)
        fun onAppOutdated(message: String)
        fun onMessageError(message: String)
        fun onRejected(message: String)
        fun onFailed()
        fun onUnexpectedFailure()
        fun onUnexpectedStatus()
        fun onOtpError(details: String)
        fun onErrorWithCode(code: String, message: String)
        fun onInternalError()
        fun onBlocked()
    }
}
