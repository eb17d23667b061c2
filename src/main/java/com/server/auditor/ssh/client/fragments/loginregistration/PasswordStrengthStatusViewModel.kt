/*
 * Scores a password's strength with zxcvbn and separately checks whether its SHA-1 hash appears in
 * a breach list. setPassword feeds passwordInput, and switchMap turns each new value into a
 * one-shot flow, measured on the Default dispatcher and exposed as passwordStrength.
 * startPasswordBreachChecking runs a network lookup on the Main-bound scope and reports 1 (found),
 * 0 (not found) or -1 (empty input or error) through a callback. Words set by setSanitizedInput
 * apply only to measurements made after the call, so set them before setPassword. onCleared
 * cancels the pending check and the whole scope.
 */
package com.server.auditor.ssh.client.fragments.loginregistration

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import com.crystalnix.terminal.utils.logging.ExceptionLogger
import com.nulabinc.zxcvbn.Strength
import com.nulabinc.zxcvbn.Zxcvbn
import com.server.auditor.ssh.client.crypto.HexCodec
import com.server.auditor.ssh.client.synchronization.retrofit.RetrofitHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.security.MessageDigest

class PasswordStrengthStatusViewModel : ViewModel() {
    private val superJob = SupervisorJob()
    private var breachCheckingJob: Job? = null
    private val coroutineScope = CoroutineScope(
        superJob + Dispatchers.Main
    )
    /**
     * Breach requests run one at a time, on the shared IO threads.
     */
    private val networkDispatcher = Dispatchers.IO.limitedParallelism(1)
    private val passwordInput = MutableLiveData<String>()
    /**
     * Passed to zxcvbn as user-specific words, so a password containing them scores lower.
     */
    private var sanitizedInput: List<String> = emptyList()
    val passwordStrength = Transformations.switchMap(
        passwordInput
    ) { input: String ->
        getMeasurePasswordStrength(input).asLiveData()
    }

    init {
        // Seeding an empty string makes passwordStrength emit a score as soon as it is observed,
        // before any typing.
        passwordInput.value = ""
    }

    private fun getMeasurePasswordStrength(input: String): Flow<Strength?> = flow {
        coroutineScope {
            emit(measurePasswordStrength(input))
        }
    }

    fun setSanitizedInput(sanitizedInput: List<String>) {
        this.sanitizedInput = sanitizedInput
    }

    private suspend fun measurePasswordStrength(input: String): Strength? =
        withContext(Dispatchers.Default) {
            return@withContext try {
                // Only the first 100 characters are scored; a 150-character password is measured
                // on its first 100.
                Zxcvbn().measure(
                    input.run { if (length > 100) substring(0, 100) else input },
                    sanitizedInput
                )
            } catch (e: NumberFormatException) {
                Timber.d(e)
                null
            } catch (e: Exception) {
                Timber.d(e)
                ExceptionLogger.log(e)
                null
            }
        }

    /**
     * Returns 1 if the hash suffix appears in the response body, 0 if it does not or the response
     * was unsuccessful, and -1 for empty input or any thrown error.
     */
    private suspend fun requestHaveIBeenPwned(input: String): Int {
        return withContext(networkDispatcher) {
            return@withContext try {
                if (input.isNotEmpty()) {
                    RetrofitHelper.getHaveIBeenPwnedRestInterface().run {
                        val messageDigest =
                            MessageDigest.getInstance("SHA1")
                        val hash =
                            messageDigest.digest(input.toByteArray()).let { HexCodec.encode(it) }
                        // Only the hash prefix is sent; the response lists the matching hash suffixes.
                        requestHashes(hash.substring(hashIndexStart, hashIndexEnd)).execute()
                            .run {
                                // The suffix is searched for as a plain substring anywhere in the
                                // body.
                                if (isSuccessful && (body()?.indexOf(hash.substring(hashIndexRest)) ?: -1) != -1) {
                                    1
                                } else {
                                    0
                                }
                            }
                    }
                } else {
                    -1
                }
            } catch (throwable: Throwable) {
                ExceptionLogger.log(throwable)
                -1
            }
        }
    }

    /**
     * Clearing the reference after cancelling lets the next start call begin without a stale job.
     */
    fun cancelPasswordBreachChecking() {
        breachCheckingJob?.cancel()
        breachCheckingJob = null
    }

    override fun onCleared() {
        breachCheckingJob?.cancel()
        superJob.cancel()
        super.onCleared()
    }

    fun setPassword(input: String) {
        passwordInput.value = input
    }

    fun startPasswordBreachChecking(
        input: String,
        callback: (Int) -> Unit
    ) {
        // Cancelling the previous job keeps only the latest password's result. The request itself
        // is blocking, so a cancelled job may still finish it, but the isActive check below drops
        // its callback.
        breachCheckingJob?.cancel()
        breachCheckingJob = coroutineScope.launch {
            if (isActive) {
                val passwordInPwnedDataBase = withContext(networkDispatcher) {
                    requestHaveIBeenPwned(input)
                }
                if (isActive) {
                    callback(passwordInPwnedDataBase)
                }
            }
        }
    }

    companion object {
        private const val hashIndexStart = 0
        /**
         * With a 40-character SHA-1 hex string, indices 0 to 5 give a five-character prefix to
         * send, and index 5 onward gives the 35-character suffix to match.
         */
        private const val hashIndexEnd = 5
        private const val hashIndexRest = 5
    }
}
