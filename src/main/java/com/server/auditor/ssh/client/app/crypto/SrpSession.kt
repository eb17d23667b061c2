package com.server.auditor.ssh.client.app.crypto

import com.nimbusds.srp6.BigIntegerUtils
import com.nimbusds.srp6.SRP6ClientCredentials
import com.nimbusds.srp6.SRP6ClientSession
import com.nimbusds.srp6.SRP6CryptoParams
import com.nimbusds.srp6.SRP6Exception
import com.nimbusds.srp6.SRP6Routines
import com.nimbusds.srp6.XRoutine
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * The client's side of an SRP-6a sign-in (2048-bit group, SHA-256). The password is the
 * hex-encoded bytes the sign-in screens pass on; the server's and the client's values travel as
 * Base64 of their big-endian bytes.
 */
class SrpSession {

    private var session: SRP6ClientSession? = null
    private var salt: ByteArray = ByteArray(0)
    private var credentials: SRP6ClientCredentials? = null

    fun initialize(identifier: String, password: ByteArray, salt: ByteArray): Boolean {
        if (identifier.isEmpty() || password.isEmpty() || salt.isEmpty()) {
            return false
        }
        session = SRP6ClientSession().apply {
            step1(identifier, String(password, Charsets.US_ASCII))
            // x from the salt's bytes as they came, a leading zero byte included, as the verifier was made
            xRoutine = XRoutine { digest, _, _, secret -> SRP6Routines().computeX(digest, salt, secret) }
        }
        this.salt = salt
        return true
    }

    /** Checks the server's public value B and computes the client's A and proof M1 from it. */
    fun verifyServerPublicData(publicData: String): Boolean = try {
        credentials = session?.step2(PARAMS, BigIntegerUtils.bigIntegerFromBytes(salt), decode(publicData))
        credentials != null
    } catch (e: SRP6Exception) {
        false
    } catch (e: IllegalArgumentException) {
        false
    }

    fun clientPublicData(): String = encode(credentials!!.A)

    fun clientProof(): String = encode(credentials!!.M1)

    fun verifyServerProof(serverProof: String): Boolean = try {
        session?.step3(decode(serverProof))
        session != null
    } catch (e: SRP6Exception) {
        false
    } catch (e: IllegalArgumentException) {
        false
    }

    /** The key both sides derive from the shared secret: HMAC-SHA256 of it under the salt given. */
    fun sessionKey(salt: ByteArray): ByteArray {
        val shared = session?.sessionKey ?: return ByteArray(0)
        return deriveSessionKey(BigIntegerUtils.bigIntegerToBytes(shared), salt)
    }

    fun reset() {
        session = null
        credentials = null
        salt = ByteArray(0)
    }

    companion object {
        @JvmField
        val PARAMS: SRP6CryptoParams = SRP6CryptoParams.getInstance(2048, "SHA-256")

        @JvmStatic
        fun deriveSessionKey(sharedSecret: ByteArray, salt: ByteArray): ByteArray =
            Mac.getInstance("HmacSHA256").run {
                init(SecretKeySpec(salt, "HmacSHA256"))
                doFinal(sharedSecret)
            }

        @JvmStatic
        fun encode(value: java.math.BigInteger): String =
            Base64.getEncoder().encodeToString(BigIntegerUtils.bigIntegerToBytes(value))

        @JvmStatic
        fun decode(value: String): java.math.BigInteger =
            BigIntegerUtils.bigIntegerFromBytes(Base64.getDecoder().decode(value))
    }
}
