package com.server.auditor.ssh.client.app

import java.util.Locale

class AppLanguage {
    companion object {
        /**
         * The language the app shows, as an ISO 639 code.
         */
        fun getCurrentLanguage(): String = Locale.getDefault().language
    }
}
