/*
 * Hosts one TerminalFragment page per running session in a pager that only its tabs switch, and
 * the additional keyboard sends keys to the session of the page shown. The session list is read
 * again from SessionManager on create, on a new intent, on start, and on each connection change
 * event while started. The activity finishes as soon as that list is empty. Once the list is set,
 * the session id carried in the intent picks the page and tab if that session is listed.
 */
package com.server.auditor.ssh.client.ssh.terminal

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.events.connections.ConnectionsChangedEvent
import com.server.auditor.ssh.client.fragments.shortcuts.CreateShortcutsDialog
import com.server.auditor.ssh.client.fragments.shortcuts.CreateShortcutsViewModel
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.MoreKeyboardManager
import com.server.auditor.ssh.client.ssh.terminal.tabs.TerminalTabsController
import com.server.auditor.ssh.client.utils.BusProvider
import com.server.auditor.ssh.client.widget.ScrollableViewPager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The terminal screen: a tab per running session, the selected session's terminal, and the
 * additional keyboard below it. It opens on the session its intent names and closes with the last
 * session.
 */
class TerminalActivity : SshBaseFragmentActivity() {

    lateinit var additionalKeyboardLayout: View
        private set
    lateinit var moreKeyboardManager: MoreKeyboardManager
        private set

    private lateinit var viewPager: ScrollableViewPager
    private lateinit var pagerAdapter: TerminalPagerAdapter
    private lateinit var tabsController: TerminalTabsController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.terminal_activity)
        viewPager = findViewById(R.id.terminal_view_pager)
        // Swiping is off, so the page changes only through the tabs controller or selectSession.
        viewPager.setScrollEnabled(false)
        pagerAdapter = TerminalPagerAdapter(supportFragmentManager)
        viewPager.adapter = pagerAdapter
        tabsController = TerminalTabsController(findViewById(R.id.terminal_root), pagerAdapter)
        tabsController.setupWithPager(viewPager)
        tabsController.setQuickConnectClickListener {
            startActivity(Intent(this, SshNavigationDrawerActivity::class.java).setAction("android.intent.action.QUICK_CONNECT"))
        }
        // Recolours the tabs whenever the page changes, since their colours follow the selected
        // session's scheme.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                refreshTabs()
            }
        })

        additionalKeyboardLayout = findViewById(R.id.additional_keyboard_layout)
        // The keyboard manager writes keys through sendToSelectedSession and opens the shortcut
        // editor through openCreateShortcuts.
        moreKeyboardManager = MoreKeyboardManager(findViewById(R.id.additional_keyboard_keys), ::sendToSelectedSession, ::openCreateShortcuts)
        additionalKeyboardLayout.viewTreeObserver.addOnGlobalLayoutListener(KeyboardWidthListener(0, this, resources.configuration))
        // Reloads the keys once the shortcut screen reports shortcuts created; a null or false
        // value does nothing.
        ViewModelProvider(this).get(CreateShortcutsViewModel::class.java).shortcutsCreate.observe(this) { created ->
            if (created == true) {
                moreKeyboardManager.reloadKeys()
            }
        }

        // Sessions are set on the adapter first, since selectSession finds the page by looking up
        // the id among them.
        showSessions()
        selectSession(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Stored so that later reads of intent see the newest one.
        setIntent(intent)
        showSessions()
        selectSession(intent)
    }

    override fun onStart() {
        super.onStart()
        // Events arrive only between onStart and onStop, so onStart lists the sessions again to
        // catch changes made while stopped.
        BusProvider.get().register(this)
        showSessions()
    }

    override fun onStop() {
        BusProvider.get().unregister(this)
        super.onStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // A new layout listener is added with the keyboard's width from before the change and the
        // new configuration.
        additionalKeyboardLayout.viewTreeObserver
            .addOnGlobalLayoutListener(KeyboardWidthListener(additionalKeyboardLayout.width, this, newConfig))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onConnectionsChanged(event: ConnectionsChangedEvent) {
        showSessions()
    }

    /** A tab for each running session; with none left the screen closes. */
    private fun showSessions() {
        val sessionIds = SessionManager.getInstance().terminalSessionIds
        pagerAdapter.setSessionIds(sessionIds)
        refreshTabs()
        // Finishing comes after the adapter update, so the screen closes as soon as the last
        // session ends.
        if (sessionIds.isEmpty()) {
            finish()
        }
    }

    private fun selectSession(intent: Intent) {
        // An intent without the extra passes -1 as the id, and an id with no page gives position
        // -1; either way the current page stays.
        val position = pagerAdapter.getPosition(intent.getIntExtra(EXTRA_SESSION_ID, -1))
        if (position >= 0) {
            viewPager.currentItem = position
            tabsController.selectTab(position)
            refreshTabs()
        }
    }

    /** The tabs' views and titles, and the selected tab in its session's colours. */
    private fun refreshTabs() {
        tabsController.refreshTabs()
        // Nothing is recoloured when the page has no session id or SessionManager no longer has
        // that session.
        pagerAdapter.getSessionId(viewPager.currentItem)
            ?.let { SessionManager.getInstance().getTerminalSession(it) }
            ?.let { tabsController.setTabColors(it.terminal.colorScheme) }
    }

    private fun sendToSelectedSession(keys: String) {
        // Keys are dropped when the page shown has no live session.
        pagerAdapter.getSessionId(viewPager.currentItem)
            ?.let { SessionManager.getInstance().getTerminalSession(it) }
            ?.write(keys)
    }

    /** As a dialog on tablets, over the terminal (back closes it) on phones. */
    private fun openCreateShortcuts() {
        val dialog = CreateShortcutsDialog()
        if (resources.getBoolean(R.bool.isTablet)) {
            dialog.show(supportFragmentManager, CREATE_SHORTCUTS_TAG)
        } else {
            supportFragmentManager.beginTransaction()
                .add(android.R.id.content, dialog, CREATE_SHORTCUTS_TAG)
                .addToBackStack(null)
                .commit()
        }
    }

    companion object {
        const val EXTRA_SESSION_ID = "terminal_session_id"
        private const val CREATE_SHORTCUTS_TAG = "create_shortcuts"

        @JvmStatic
        fun createIntent(context: Context, sessionId: Int): Intent =
            Intent(context, TerminalActivity::class.java).putExtra(EXTRA_SESSION_ID, sessionId)
    }
}
