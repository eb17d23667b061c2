package com.server.auditor.ssh.client.app

import android.os.Handler
import android.os.Looper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Tells the start when the app is ready: its settings and storage are loaded (on a background
 * thread, once). Callbacks run on the main thread.
 */
object AppDispatcher {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val waiting = mutableListOf<() -> Unit>()
    private var ready = false
    private var loading = false

    /** The remote settings, e.g. which welcome layout shows. */
    @JvmStatic
    fun getRemoteConfig(): FirebaseRemoteConfig? = FirebaseRemoteConfig.getInstance()

    @JvmStatic
    fun runWhenReady(callback: () -> Unit) {
        synchronized(this) {
            if (!ready) {
                waiting.add(callback)
                if (!loading) {
                    loading = true
                    Thread({ load() }, "app-ready").start()
                }
                return
            }
        }
        mainHandler.post(callback)
    }

    private fun load() {
        AppSettings.getInstance().preferences()
        AppSettings.getInstance().getSecureStorage()
        val callbacks: List<() -> Unit>
        synchronized(this) {
            ready = true
            callbacks = waiting.toList()
            waiting.clear()
        }
        callbacks.forEach { mainHandler.post(it) }
    }
}
