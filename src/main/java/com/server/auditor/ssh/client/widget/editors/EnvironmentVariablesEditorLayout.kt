package com.server.auditor.ssh.client.widget.editors

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Edits a host's environment variables. They are stored as one string, a variable per line in the
 * form NAME=VALUE; lines without a name are skipped.
 */
class EnvironmentVariablesEditorLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    companion object {
        @JvmStatic
        fun convertString2List(variables: String?): List<Pair<String, String>> {
            val pairs = ArrayList<Pair<String, String>>()
            for (line in variables.orEmpty().lines()) {
                val separator = line.indexOf('=')
                val name = if (separator < 0) line.trim() else line.substring(0, separator).trim()
                if (name.isNotEmpty()) {
                    pairs.add(Pair(name, if (separator < 0) "" else line.substring(separator + 1)))
                }
            }
            return pairs
        }
    }
}
