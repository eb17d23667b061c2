/*
 * Builds the LoginInteractor for the sign-in screens from app-wide singletons. The database
 * adapters come from AppDependencies, the device storage from AppSettings, and the dispatcher and
 * Gson from AppComponents. Every call creates new API, repository, SRP session and crypto objects,
 * so two interactors never share them.
 */
package com.server.auditor.ssh.client.auth.interactors

import com.server.auditor.ssh.client.analytics.device.DeviceInfoRepository
import com.server.auditor.ssh.client.analytics.storage.DbAdapterBundle
import com.server.auditor.ssh.client.analytics.user.UserRepository
import com.server.auditor.ssh.client.app.AppComponents
import com.server.auditor.ssh.client.app.AppDependencies
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.app.api.auth.LoginApi
import com.server.auditor.ssh.client.app.crypto.EncryptionKeyCryptoSystem
import com.server.auditor.ssh.client.app.crypto.SrpSession
import com.server.auditor.ssh.client.app.grpc.signin.GrpcSignInApi
import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper
import kotlinx.coroutines.Dispatchers

/**
 * The sign-in engine as the sign-in screens build it: SRP over the sign-in channel, the REST
 * log-in for legacy accounts, and the vault's tables counted for the team check.
 */
fun signInEngine(callback: LoginInteractor.LoginCallback): LoginInteractor {
    // The adapters are read from the AppDependencies singleton, so it must be set up before this
    // runs. The bundle is given Dispatchers.IO as its dispatcher.
    val dbAdapters = with(AppDependencies.getInstance()) {
        DbAdapterBundle(Dispatchers.IO, groupDbAdapter, hostsDbAdapter, knownHostsDbAdapter, pfRulesDbAdapter,
            sshConfigDbAdapter, identityDbAdapter, sshKeyDbAdapter, tagDbAdapter, tagHostDbAdapter,
            telnetConfigDbAdapter, lastConnectionDbAdapter)
    }
    // The given callback is handed straight to the new interactor, which holds it alongside the
    // collaborators built here.
    return LoginInteractor(GrpcSignInApi(), UserRepository(LoginApi(), AppComponents.ioDispatcher, AppComponents.gson),
        dbAdapters, SrpSession(), EncryptionKeyCryptoSystem(),
        DeviceInfoRepository(MobileDeviceHelper(), AppSettings.getInstance().keyValueStorage), callback)
}
