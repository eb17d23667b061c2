/*
 * Converts team-shared full objects into bulk objects for the account. Each object is serialized
 * to a Gson tree, and its id, local id and update time are read from that tree. Its content string
 * is decrypted with rsa and then encrypted with aes. Named reference fields pass through as raw
 * JSON elements. All seven convert methods follow this same path through the protected helpers,
 * which subclasses reuse. The only state is the Gson instance and the two cipher wrappers.
 */
package com.server.auditor.ssh.client.crypto.converters

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.server.auditor.ssh.client.crypto.CipherWrapper
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupBulk
import com.server.auditor.ssh.client.synchronization.api.models.group.GroupFullData
import com.server.auditor.ssh.client.synchronization.api.models.host.HostBulk
import com.server.auditor.ssh.client.synchronization.api.models.host.HostFullData
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityBulk
import com.server.auditor.ssh.client.synchronization.api.models.identity.IdentityFullData
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyBulk
import com.server.auditor.ssh.client.synchronization.api.models.proxy.ProxyFullData
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetBulk
import com.server.auditor.ssh.client.synchronization.api.models.snippet.SnippetFullData
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigBulk
import com.server.auditor.ssh.client.synchronization.api.models.ssh.config.SshConfigFullData
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagBulk
import com.server.auditor.ssh.client.synchronization.api.models.tag.TagFullData

/**
 * Turns the team's shared objects into the account's own: each keeps its id and references, and
 * its content, decrypted with the team key (rsa), is encrypted with the account's key (aes).
 */
open class V3Converter(private val rsa: CipherWrapper, private val aes: CipherWrapper) {

    /**
     * One Gson is shared by every convert call. With its default settings, null fields are left
     * out of the tree, which is why the readers treat an absent field the same as a null one.
     */
    private val gson = Gson()

    /** The object's fields under their wire names. */
    protected fun fields(data: Any): JsonObject = gson.toJsonTree(data).asJsonObject

    /**
     * Missing or JSON-null content stays null and reaches neither cipher. Otherwise the text is
     * first decrypted with rsa and only then encrypted with aes, so the order of the two calls
     * matters.
     */
    protected fun content(fields: JsonObject): String? = value(fields, "content")?.let { aes.encrypt(rsa.decrypt(it.asString)) }

    /**
     * Unlike the other readers, this does not go through value: an absent or JSON-null id throws
     * instead of giving null.
     */
    protected fun id(fields: JsonObject): Long = fields.get("id").asLong

    protected fun localId(fields: JsonObject): Long? = value(fields, "local_id")?.asLong

    protected fun updatedAt(fields: JsonObject): String? = value(fields, "updated_at")?.asString

    /** A reference ({"id": n}) as it goes up again; null when there is none. */
    protected fun value(fields: JsonObject, name: String): JsonElement? = fields.get(name)?.takeUnless { it.isJsonNull }

    /**
     * References go through as the raw JSON element from the tree, in whatever shape the full
     * object serialized them. An absent parent_group, ssh_config or telnet_config becomes null.
     */
    fun convertGroup(group: GroupFullData): GroupBulk = fields(group).let {
        GroupBulk(localId(it), id(it), updatedAt(it), false, content(it),
            value(it, "parent_group"), value(it, "ssh_config"), value(it, "telnet_config"))
    }

    fun convertSshConfig(sshConfig: SshConfigFullData): SshConfigBulk = fields(sshConfig).let {
        SshConfigBulk(localId(it), id(it), updatedAt(it), false, content(it), value(it, "proxycommand"), value(it, "startup_snippet"))
    }

    fun convertHost(host: HostFullData): HostBulk = fields(host).let {
        HostBulk(localId(it), id(it), updatedAt(it), false, content(it), value(it, "group"), value(it, "ssh_config"), value(it, "telnet_config"))
    }

    fun convertIdentity(identity: IdentityFullData): IdentityBulk = fields(identity).let {
        IdentityBulk(localId(it), id(it), updatedAt(it), false, content(it), value(it, "ssh_key"))
    }

    fun convertTag(tag: TagFullData): TagBulk = fields(tag).let {
        TagBulk(localId(it), id(it), updatedAt(it), false, content(it))
    }

    fun convertProxy(proxy: ProxyFullData): ProxyBulk = fields(proxy).let {
        ProxyBulk(localId(it), id(it), updatedAt(it), false, content(it), value(it, "identity"))
    }

    fun convertSnippet(snippet: SnippetFullData): SnippetBulk = fields(snippet).let {
        SnippetBulk(localId(it), id(it), updatedAt(it), false, content(it))
    }
}
