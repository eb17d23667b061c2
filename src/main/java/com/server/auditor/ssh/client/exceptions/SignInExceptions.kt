package com.server.auditor.ssh.client.exceptions

// What the sign-in logs when an attempt fails, one type for each way it can fail.

class ApiKeyDecryptionException : Exception()

class EmptySessionKeyException : Exception()

class GrpcFailureException : Exception()

class InvalidServerProofException : Exception()

class LoginRejectedException : Exception()

class SrpInitializationException : Exception()

class UnexpectedGrpcStatusException : Exception()

class UnexpectedSignInException : Exception()

class UnknownLoginException : Exception()
