/*
 * Runs a whole SRP-6 exchange between the app's SrpSession client and a Nimbus SRP6ServerSession
 * built with the same parameters, using a salt whose first byte is zero.
 */
package com.server.auditor.ssh.client.app.crypto

import com.nimbusds.srp6.BigIntegerUtils
import com.nimbusds.srp6.SRP6ServerSession
import com.nimbusds.srp6.SRP6VerifierGenerator
import org.junit.Assert.assertTrue
import org.junit.Test

class SrpSessionTest {

    /** The verifier is made from the salt's bytes as sent; one that starts with a zero byte signs in too. */
    @Test
    fun aSaltStartingWithAZeroByteSignsIn() {
        // Bytes 1 to 16 with the first replaced by 0. A leading zero byte would vanish if the salt
        // went through a BigInteger and back.
        val salt = ByteArray(16) { (it + 1).toByte() }.also { it[0] = 0 }
        val password = "70617373776f7264".toByteArray(Charsets.US_ASCII)
        val verifier = SRP6VerifierGenerator(SrpSession.PARAMS).generateVerifier(salt, "ada@example.com".toByteArray(), password)
        val server = SRP6ServerSession(SrpSession.PARAMS)
        val serverPublic = server.step1("ada@example.com", BigIntegerUtils.bigIntegerFromBytes(salt), verifier)

        val client = SrpSession()
        assertTrue(client.initialize("ada@example.com", password, salt))
        assertTrue(client.verifyServerPublicData(SrpSession.encode(serverPublic)))
        // step2 checks the client's proof against the verifier and throws if it does not match.
        val serverProof = server.step2(SrpSession.decode(client.clientPublicData()), SrpSession.decode(client.clientProof()))
        assertTrue(client.verifyServerProof(SrpSession.encode(serverProof)))
    }
}
