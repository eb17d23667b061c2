package com.server.auditor.ssh.client.crypto

/**
 * The outcome of a REST call: a 2xx status with its body, or another status.
 */
sealed class ApiResult<out T>

data class SuccessResult<out T>(val code: Int, val body: T?) : ApiResult<T>()

data class ErrorResult(val code: Int) : ApiResult<Nothing>()

class UnauthorizedException(message: String) : Exception(message)
