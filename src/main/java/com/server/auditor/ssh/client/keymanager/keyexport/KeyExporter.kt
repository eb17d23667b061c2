/*
 * Opens the picked document through the ContentResolver and writes the key's public line as UTF-8
 * on the given dispatcher, then calls one callback method on the main thread. Each exportToFile
 * call launches its own coroutine.
 */
package com.server.auditor.ssh.client.keymanager.keyexport

import android.content.ContentResolver
import android.net.Uri
import com.crystalnix.terminal.utils.logging.ExceptionLogger
import com.server.auditor.ssh.client.database.models.SshKeyDBModel
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Writes a key's public part to a file the user picked, off the main thread, and reports the
 * outcome on the main thread.
 */
class KeyExporter(
    private val dispatcher: CoroutineDispatcher,
    private val contentResolver: ContentResolver,
    private val logger: ExceptionLogger
) {

    interface ExportCallback {
        fun onFailure()
        fun onSuccess()
    }

    fun exportToFile(key: SshKeyDBModel, uri: Uri, callback: ExportCallback) {
        CoroutineScope(Dispatchers.Main).launch {
            val written = withContext(dispatcher) {
                try {
                    val publicKey = key.publicKey ?: return@withContext false
                    // A null public key, a null stream or any exception gives false and so
                    // onFailure; exceptions are logged too.
                    contentResolver.openOutputStream(uri)?.use { it.write(publicKey.toByteArray(Charsets.UTF_8)) } != null
                } catch (e: Exception) {
                    logger.log(e)
                    false
                }
            }
            if (written) callback.onSuccess() else callback.onFailure()
        }
    }
}
