package com.server.auditor.ssh.client.app.providers

import android.os.Build
import com.server.auditor.ssh.client.app.AppDependencies

/**
 * Names this app and device to the cloud service, e.g. "Android 15, app 1.0".
 */
class ClientInfoProvider {

    val osVersion: String
        get() = "Android " + Build.VERSION.RELEASE

    val appVersion: String
        get() = AppDependencies.getInstance().appVersionName

    val clientInfo: String
        get() = "$osVersion, app $appVersion"
}
