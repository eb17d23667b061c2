package com.server.auditor.ssh.client.repositories.teamsync

import com.google.gson.JsonParser
import com.server.auditor.ssh.client.crypto.CipherWrapper

/**
 * Reads the content of the team's shared objects, encrypted with the team key.
 */
class TeamSyncRepository(private val cipher: CipherWrapper) {

    /**
     * The label in an object's encrypted content; empty when it has none.
     */
    fun readLabel(content: String): String {
        val label = JsonParser.parseString(cipher.decrypt(content)).asJsonObject.get("label")
        return if (label == null || label.isJsonNull) "" else label.asString
    }
}
