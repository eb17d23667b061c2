/*
 * Shows the splash layout and then opens SshNavigationDrawerActivity by whichever path fires
 * first: the callback given to AppDispatcher.runWhenReady, or a coroutine that waits
 * DEFAULT_SPLASH_SCREEN_DELAY (five seconds). Both paths claim the navigated flag with getAndSet,
 * so only the first one reaches navigateWhenReady. onDestroy also sets the flag and cancels the
 * coroutine scope, so neither path navigates after teardown.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppDispatcher
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class SplashScreenActivity : AppCompatActivity() {

    private val parentJob = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + parentJob)
    private var launchJob: Job? = null
    private var isFirstLaunch = false
    /**
     * Starts at 1 and navigateWhenReady decrements it, so the first call reaches 0 and navigates;
     * a further call would drop to -1 and do nothing.
     */
    private val pendingCount = AtomicInteger(1)
    private val navigated = AtomicBoolean(false)

    private fun navigateWhenReady(intent: Intent) {
        if (pendingCount.decrementAndGet() == 0) {
            startActivity(intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.SplashScreen)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen_activity_layout)
        val appLinkIntent: Intent? = this.intent
        if (appLinkIntent != null && "exampleapp://app/launch" == appLinkIntent.dataString)
            AnalyticsTracker.getInstance().pushAppLinkLaunch()
        val intent = Intent(this, SshNavigationDrawerActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        // The preference defaults to true when absent, so this reads true until the write at the
        // end of onCreate stores false.
        isFirstLaunch =
            AppSettings.getInstance().preferences().getBoolean(APP_LAUNCHED_FIRST_TIME, true)
        AppDispatcher.runWhenReady {
            // Once ready, skip the remaining splash delay
            launchJob?.cancel()
            // getAndSet returns the previous value, so this passes only if the fallback has not
            // navigated and onDestroy has not run.
            if (!navigated.getAndSet(true)) {
                navigateWhenReady(intent)
            }
        }
        launchJob = scope.launch {
            delay(DEFAULT_SPLASH_SCREEN_DELAY)
            // Fallback navigation when readiness was not reported in time
            if (!navigated.getAndSet(true)) {
                navigateWhenReady(intent)
            }
        }
        if (isFirstLaunch) {
            val sharedPreferences = AppSettings.getInstance().preferences()
            val editor = sharedPreferences.edit()
            editor.putBoolean(APP_LAUNCHED_FIRST_TIME, false)
            editor.apply()
        }
    }

    override fun onDestroy() {
        navigated.set(true)
        // parentJob backs scope, so cancelling it stops a pending delay in launchJob.
        parentJob.cancel()
        super.onDestroy()
    }

    companion object {
        private const val DEFAULT_SPLASH_SCREEN_DELAY: Long = 5000
        private const val APP_LAUNCHED_FIRST_TIME = "is_app_launched_first_time"
    }
}
