package com.server.auditor.ssh.client.crypto.converters

import com.server.auditor.ssh.client.crypto.CipherWrapper
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigBulk
import com.server.auditor.ssh.client.synchronization.api.models.telnet.config.TelnetConfigFullData

/**
 * The converter of accounts with the newer crypto, which also keep the team's telnet settings.
 */
class V5Converter(rsa: CipherWrapper, aes: CipherWrapper) : V3Converter(rsa, aes) {

    fun convertTelnetConfig(telnetConfig: TelnetConfigFullData): TelnetConfigBulk = fields(telnetConfig).let {
        TelnetConfigBulk(localId(it), id(it), updatedAt(it), false, content(it))
    }
}
