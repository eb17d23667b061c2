/*
 * Drives the terminal screen's tab strip: it binds a TabLayout to the pager of terminal fragments,
 * gives each tab a custom view titled from the pager adapter, and opens a per-tab popup menu to
 * clone, recolor, retitle or close a session. refreshTabs walks tabs that already exist, so it
 * belongs after setupWithPager; it paints unselected tabs with theme colors, while setTabColors
 * paints only the selected tab from the terminal color scheme. The open popup is held in
 * contextMenu, created on a tap of the selected tab's icon and cleared on dismiss, so a tap while
 * it shows closes it instead of opening another. The color and title dialogs write changes
 * straight into the tab's Connection and the live terminal.
 */
package com.server.auditor.ssh.client.ssh.terminal.tabs

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.ViewPager
import com.crystalnix.terminal.view.TerminalView
import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager
import com.google.android.material.tabs.TabLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.AppSettings
import com.server.auditor.ssh.client.models.connections.Connection
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.ssh.terminal.ColorSchemeAdapter
import com.server.auditor.ssh.client.ssh.terminal.TerminalPagerAdapter
import com.server.auditor.ssh.client.ssh.terminal.bottompanel.additionalkeyboard.KeyTextView
import com.server.auditor.ssh.client.utils.EventBus
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.widget.ScrollableViewPager
import terminal.library.core.scheme.ColorSchemes
import terminal.library.core.scheme.TerminalColorScheme
import terminal.library.core.session.TerminalSession

/**
 * Every view is looked up by id in rootViewGroup at call time, so the root must contain the tab
 * layout, quick-connect views and tabs background; only strings and colors are cached.
 */
class TerminalTabsController(
    private val rootViewGroup: ViewGroup,
    private val terminalFragmentViewPagerAdapter: TerminalPagerAdapter
) {
    /**
     * Resolved once from the root context's theme at construction and used only when refreshTabs
     * paints unselected tabs.
     */
    private val tabTextColor: Int =
        ThemeUtils.getColorByAttr(rootViewGroup.context, R.attr.terminalTabTextColor)
    private val terminalTabInactiveColor: Int =
        ThemeUtils.getColorByAttr(rootViewGroup.context, R.attr.terminalTabInactiveColor)
    /**
     * These labels also act as menu identifiers: onTabMenuItemClicked matches the tapped label
     * against them in order, so two labels with identical translated text would both route to the
     * first matching branch.
     */
    private val cloneTabTitle: String = rootViewGroup.context.getString(R.string.clone_tab)
    private val colorSchemeTitle: String = rootViewGroup.context.getString(R.string.chooseColorScheme)
    private val changeTitleLabel: String = rootViewGroup.context.getString(R.string.change_page_title_menu_item)
    private val closeTitle: String = rootViewGroup.context.getString(R.string.close)
    /**
     * Only stored and returned for callers; nothing else in this class reads it.
     */
    private var tabsEnabled: Boolean = false
    /**
     * Popup for the currently open tab menu, or null; set when a menu opens and reset to null by
     * onMenuDismissed.
     */
    private var contextMenu: ListPopupWindow? = null

    /**
     * Quick-connect controls are made visible first and then hidden along with the rest of the tab
     * chrome when the tabs-visible setting is off, so the setting decides the final state.
     */
    init {
        rootViewGroup.findViewById<LinearLayout>(R.id.terminal_quick_connect_layout).visibility = View.VISIBLE
        rootViewGroup.findViewById<FrameLayout>(R.id.terminal_quick_connect_shadow).visibility = View.VISIBLE
        if (!AppSettings.getInstance().isTabsVisible()) {
            setTabsVisibility(View.GONE)
        }
    }

    /**
     * Gives one tab the active look: body and corner tints in activeColor, active corner
     * drawables, and close icon plus title in contentColor. Nothing happens if the index has no
     * tab (for example -1 when nothing is selected) or the tab has no custom view yet because
     * refreshTabs has not inflated one.
     */
    private fun styleSelectedTab(tabIndex: Int, activeColor: Int, contentColor: Int) {
        val terminalTabs = rootViewGroup.findViewById<TabLayout>(R.id.terminal_tab_layout)
        val selectedTab = terminalTabs.getTabAt(tabIndex)
        if (selectedTab != null) {
            val tabView = selectedTab.customView
            if (tabView != null) {
                val terminalTabBody = tabView.findViewById<ViewGroup>(R.id.terminal_tab_body)
                val terminalTabLeftCorner = tabView.findViewById<ImageView>(R.id.terminal_tab_left_corner)
                val terminalTabRightCorner = tabView.findViewById<ImageView>(R.id.terminal_tab_right_corner)
                val terminalTabCloseIcon = tabView.findViewById<ImageView>(R.id.image)
                val terminalTabTitle = tabView.findViewById<TextView>(R.id.title)
                val selectedTabIndicatorColor = activeColor
                val tabColor =
                    ColorStateList.valueOf(selectedTabIndicatorColor)
                terminalTabBody.setBackgroundColor(selectedTabIndicatorColor)
                terminalTabLeftCorner.imageTintList = tabColor
                terminalTabRightCorner.imageTintList = tabColor
                terminalTabLeftCorner.setImageDrawable(
                    ContextCompat.getDrawable(
                        rootViewGroup.context,
                        R.drawable.ic_terminal_tab_active_left_corner
                    )
                )
                terminalTabRightCorner.setImageDrawable(
                    ContextCompat.getDrawable(
                        rootViewGroup.context,
                        R.drawable.ic_terminal_tab_active_right_corner
                    )
                )
                val contentTabColor =
                    ColorStateList.valueOf(contentColor)
                terminalTabCloseIcon.imageTintList = contentTabColor
                terminalTabTitle.setTextColor(contentColor)
            }
        }
    }

    /**
     * Shows a drawable inside a TextView by covering a one-character placeholder with an ImageSpan
     * over range 0..1; the placeholder character itself is never seen.
     */
    private fun setIconText(tv: TextView, iconId: Int) {
        val span = ImageSpan(rootViewGroup.context, iconId)
        val unicodeIconText: Spannable = SpannableStringBuilder("g")
        unicodeIconText.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv.setText(unicodeIconText, TextView.BufferType.SPANNABLE)
    }

    /**
     * Each grid pick is applied at once to the connection, the terminal emulator, the tab colors
     * and the view, so OK only closes the dialog. The scheme in use on entry is kept in
     * oldColorScheme for Reset, and the adapter starts highlighted at its index, which is -1 if
     * the name is not in SCHEME_NAMES.
     */
    private fun showColorSchemeDialog(terminalSession: TerminalSession, tabPosition: Int) {
        val terminalFragment = terminalFragmentViewPagerAdapter.getTerminalFragment(tabPosition)
        if (terminalFragment != null) {
            val connection = terminalFragment.getConnection()
            if (connection != null) {
                // Requires the fragment's view to exist and contain terminalView; otherwise the !!
                // throws.
                val terminalView: TerminalView = terminalFragment.view?.findViewById<TerminalView>(R.id.terminalView)!!
                val oldColorScheme = connection.getColorScheme()
                val dialogBuilder = AlertDialog.Builder(rootViewGroup.context)
                    .setTitle(R.string.chooseColorScheme)
                val colorSchemeDialogView = LayoutInflater.from(rootViewGroup.context)
                    .inflate(R.layout.color_scheme_choose_dialog, rootViewGroup, false)
                val gridView = colorSchemeDialogView.findViewById<View>(R.id.scheme_grid_view) as GridView
                val colorSchemeAdapter = ColorSchemeAdapter(rootViewGroup.context, ColorSchemes.SCHEME_NAMES.indexOf(oldColorScheme))
                gridView.setAdapter(colorSchemeAdapter)
                dialogBuilder.setView(colorSchemeDialogView)
                dialogBuilder.setNegativeButton(android.R.string.ok) { dialog, _ -> dialog.cancel() }
                // The neutral button exists only once the dialog is shown, so its real handler is
                // set in the show listener; replacing the button's click listener that way also
                // keeps the dialog open when Reset is pressed.
                dialogBuilder.setNeutralButton(R.string.reset, null)
                val colorSchemeDialog = dialogBuilder.create()
                colorSchemeDialog.setOnShowListener { dialog ->
                    val resetBtn = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEUTRAL)
                    resetBtn.setOnClickListener {
                        // Reset repeats the steps of a pick with the original scheme, undoing
                        // every live change, then disables itself until a different scheme is
                        // chosen.
                        colorSchemeAdapter.setSelectedPosition(ColorSchemes.SCHEME_NAMES.indexOf(oldColorScheme))
                        connection.setColorScheme(oldColorScheme)
                        val terminalColorScheme = ColorSchemes.getScheme(connection.getColorScheme())
                        terminalSession.getTerminal().setColorScheme(terminalColorScheme)
                        setTabColors(terminalColorScheme)
                        terminalView.postInvalidate()
                        colorSchemeAdapter.notifyDataSetChanged()
                        resetBtn.isEnabled = false
                    }
                    // Starts disabled because nothing has been changed yet.
                    resetBtn.isEnabled = false
                    gridView.onItemClickListener = AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, i: Int, _: Long ->
                        colorSchemeAdapter.setSelectedPosition(i)
                        // The scheme is stored by name, so grid position i must match
                        // SCHEME_NAMES[i], the same ordering used for the initial highlight.
                        connection.setColorScheme(ColorSchemes.SCHEME_NAMES[i])
                        val terminalColorScheme = ColorSchemes.getScheme(connection.getColorScheme())
                        terminalSession.getTerminal().setColorScheme(terminalColorScheme)
                        setTabColors(terminalColorScheme)
                        terminalView.postInvalidate()
                        colorSchemeAdapter.notifyDataSetChanged()
                        AnalyticsTracker.getInstance().trackColorSchemeChanged(connection.getColorScheme())
                        // Reset stays enabled only while the pick differs from the original;
                        // picking the original scheme again disables it.
                        resetBtn.isEnabled = ColorSchemes.SCHEME_NAMES[i] != oldColorScheme
                    }
                }
                colorSchemeDialog.show()
            }
        }
    }

    /**
     * The field is prefilled with the current page title and selects it on focus so typing
     * replaces it. OK stores the text as the connection alias, updates the session notification,
     * and calls refreshTabs, which re-reads titles from the pager adapter.
     */
    private fun showChangeTitleDialog(tabPosition: Int) {
        val terminalFragment = terminalFragmentViewPagerAdapter.getTerminalFragment(tabPosition)
        if (terminalFragment != null) {
            val connection = terminalFragment.getConnection()
            if (connection != null) {
                val builder = AlertDialog.Builder(rootViewGroup.context)
                    .setTitle(HtmlCompat.fromHtml("<font color='#000000'>Change title</font>", 0))
                val dialogView = LayoutInflater.from(rootViewGroup.context)
                    .inflate(R.layout.change_page_title_dialog, rootViewGroup, false)
                val editText = dialogView.findViewById<View>(R.id.text) as EditText
                editText.append(terminalFragmentViewPagerAdapter.getPageTitle(tabPosition))
                editText.setSelectAllOnFocus(true)
                builder.setView(dialogView)
                builder.setNegativeButton(android.R.string.cancel) { dialogInterface: DialogInterface, _: Int ->
                    dialogInterface.dismiss()
                }
                builder.setPositiveButton(android.R.string.ok) { _: DialogInterface?, _: Int ->
                    connection.setAlias(editText.text.toString())
                    SessionManager.getInstance().updateNotification(terminalFragment.getSessionId())
                    refreshTabs()
                }
                val changeTitleDialog = builder.create()
                // Requests the soft keyboard together with the dialog so the title can be edited
                // at once.
                changeTitleDialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                changeTitleDialog.show()
                // Dialog buttons can be fetched only after show(), which is why they are recolored
                // afterwards.
                val okButton = changeTitleDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                val cancelButton = changeTitleDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                okButton.setTextColor(Color.BLACK)
                cancelButton.setTextColor(Color.BLACK)
            }
        }
    }

    /**
     * Acts only while a menu is held. Dismissing first runs onMenuDismissed synchronously, which
     * nulls contextMenu, and then the tapped label picks the action.
     */
    private fun onTabMenuItemClicked(sessionId: Int,
                                     connection: Connection?,
                                     menuItems: List<String>,
                                     position: Int,
                                     tabPosition: Int) {
        if (contextMenu != null) {
            contextMenu?.dismiss()
            // Fetched for every item but used only by the color scheme branch; if the session no
            // longer exists, that choice does nothing.
            val terminalSession = SessionManager.getInstance().getTerminalSession(sessionId)
            when (menuItems[position]) {
                cloneTabTitle -> {
                    // The copy's UUID is cleared before a new terminal session is started with it;
                    // a null connection or clone result skips the clone.
                    connection?.cloneConnection()?.let {
                        it.setUUID(null)
                        TerminalConnectionManager.startTerminalSession(rootViewGroup.context, it)
                    }
                }
                colorSchemeTitle -> terminalSession?.let {
                    showColorSchemeDialog(it, tabPosition)
                }
                changeTitleLabel -> showChangeTitleDialog(tabPosition)
                closeTitle -> {
                    SessionManager.getInstance().disconnectTerminalSession(sessionId)
                }
            }
        }
    }

    /**
     * The list order is both the display order and what position indexes into. Serial connections
     * get no clone entry, so for them position 0 is the color scheme item, while for other types,
     * including a null type, position 0 is clone.
     */
    private fun buildTabMenuItems(connectionType: ConnectionType?): List<String> {
        val tabMenuItems: MutableList<String> = ArrayList()
        if (connectionType != ConnectionType.serial) {
            tabMenuItems.add(cloneTabTitle)
        }
        tabMenuItems.add(colorSchemeTitle)
        tabMenuItems.add(changeTitleLabel)
        tabMenuItems.add(closeTitle)
        return tabMenuItems
    }

    fun setQuickConnectClickListener(onAddClickListener: View.OnClickListener) {
        val quickConnectTextView = rootViewGroup.findViewById<KeyTextView>(R.id.terminal_quick_connect)
        quickConnectTextView.setOnClickListener(onAddClickListener)
    }

    /**
     * TabLayout creates one tab per pager page from the adapter's titles; refreshTabs must follow
     * to give those tabs custom views.
     */
    fun setupWithPager(viewPager: ScrollableViewPager?) {
        val tabLayout = rootViewGroup.findViewById<TabLayout>(R.id.terminal_tab_layout)
        tabLayout.setupWithViewPager(viewPager)
    }

    /**
     * Same binding for a plain ViewPager, except that any exception is printed and ignored.
     */
    fun setupWithViewPager2(viewPager: ViewPager?) {
        val tabLayout = rootViewGroup.findViewById<TabLayout>(R.id.terminal_tab_layout)
        try {
            tabLayout.setupWithViewPager(viewPager)
        } catch (ex: Exception) { // failures while binding the pager are only logged
            ex.printStackTrace()
        }
    }

    /**
     * Pairs strip child i with tab i and gives each tab a custom view, inflated on first use and
     * reused afterwards, titled from the pager. The selected tab only gets its icon shown and a
     * menu listener, keeping whatever colors it had until setTabColors runs, while every other tab
     * is repainted with the inactive theme colors and corner drawables.
     */
    fun refreshTabs() {
        val terminalTabs = rootViewGroup.findViewById<TabLayout>(R.id.terminal_tab_layout)
        val context = terminalTabs.context
        val inflater = LayoutInflater.from(context)
        // The strip is the TabLayout's first child; if that is not a ViewGroup, nothing is
        // refreshed.
        val tabStrip = terminalTabs.getChildAt(0) as? ViewGroup
        tabStrip?.let {
            it.setPadding(0, 0, 0, 0)
            var i = 0
            val count = it.childCount
            while (i < count) {
                val view = it.getChildAt(i)
                val tab = rootViewGroup.findViewById<TabLayout>(R.id.terminal_tab_layout).getTabAt(i)
                // Strip children and tabs can differ in number; an index without both is skipped.
                if (tab != null && view != null) {
                    // Reusing an existing custom view keeps the colors and listeners already set
                    // on it; only the first refresh inflates the layout.
                    val baseTabView = if (tab.customView != null) {
                        tab.customView
                    } else {
                        inflater.inflate(R.layout.tab_indicator_custom, tabStrip, false)
                    }
                    tab.setCustomView(baseTabView)
                    if (baseTabView != null) {
                        val terminalTabBody = baseTabView.findViewById<ViewGroup>(R.id.terminal_tab_body)
                        val terminalTabLeftCorner = baseTabView.findViewById<ImageView>(R.id.terminal_tab_left_corner)
                        val terminalTabRightCorner = baseTabView.findViewById<ImageView>(R.id.terminal_tab_right_corner)
                        val terminalTabCloseIcon = baseTabView.findViewById<ImageView>(R.id.image)
                        val terminalTabTitle = baseTabView.findViewById<TextView>(R.id.title)
                        terminalTabTitle.text = terminalFragmentViewPagerAdapter.getPageTitle(i)
                        if (tab.isSelected) {
                            terminalTabCloseIcon.visibility = View.VISIBLE
                            // The listener captures position i, so it reflects the tab order at
                            // the time of this refresh.
                            val clickListener = createTabMenuClickListener(i, terminalTabCloseIcon)
                            terminalTabCloseIcon.setOnClickListener(clickListener)
                        } else {
                            terminalTabCloseIcon.visibility = View.GONE
                            terminalTabTitle.setTextColor(tabTextColor)
                            val backgroundTabColor =
                                ColorStateList.valueOf(terminalTabInactiveColor)
                            terminalTabLeftCorner.imageTintList = backgroundTabColor
                            terminalTabRightCorner.imageTintList = backgroundTabColor
                            terminalTabBody.setBackgroundColor(terminalTabInactiveColor)
                            terminalTabLeftCorner.setImageDrawable(
                                ContextCompat.getDrawable(
                                    rootViewGroup.context,
                                    R.drawable.ic_terminal_tab_inactive_left_corner
                                )
                            )
                            terminalTabRightCorner.setImageDrawable(
                                ContextCompat.getDrawable(
                                    rootViewGroup.context,
                                    R.drawable.ic_terminal_tab_inactive_right_corner
                                )
                            )
                        }
                    }
                }
                ++i
            }
        }
    }

    /**
     * Each tap posts a TabEvent and then toggles: a showing menu is dismissed, otherwise a new
     * modal popup is anchored to the icon and built from the connection's current type. The
     * fragment is looked up by the captured position at tap time, so it is whichever fragment
     * holds that position then.
     */
    private fun createTabMenuClickListener(tabPosition: Int, tabCloseIcon: View): View.OnClickListener {
        return View.OnClickListener {
            EventBus.getInstance().post(TabEvent())
            val fragment = terminalFragmentViewPagerAdapter.getTerminalFragment(tabPosition)
            if (fragment != null) {
                val sessionId = fragment.getSessionId()
                if (contextMenu != null && contextMenu!!.isShowing) {
                    contextMenu?.dismiss()
                } else {
                    contextMenu = ListPopupWindow(rootViewGroup.context)
                    contextMenu?.setModal(true)
                    val connection = fragment.getConnection()
                    val menuItems = buildTabMenuItems(connection?.getType())
                    // Items are built when the menu opens, but the connection passed to the click
                    // handler is fetched again at click time.
                    val menuAdapter = TabMenuAdapter(rootViewGroup.context, menuItems) { position: Int ->
                        onTabMenuItemClicked(sessionId, fragment.getConnection(), menuItems, position, tabPosition)
                    }
                    contextMenu?.let {
                        // Menu width comes from a fixed dimension resource and is not measured
                        // from the items.
                        val menuWidth = rootViewGroup.context.resources.getDimension(R.dimen.tab_context_menu_width).toInt()
                        it.setAnchorView(tabCloseIcon)
                        it.setContentWidth(menuWidth)
                        it.setAdapter(menuAdapter)
                        // On dismiss the controller forgets the popup, so the next tap builds a
                        // fresh one.
                        it.setOnDismissListener { onMenuDismissed(it, this@TerminalTabsController) }
                        it.show()
                    }
                }
            }
        }
    }

    /**
     * Removes the listener from the popup and drops the controller's reference; a null contextMenu
     * is what makes onTabMenuItemClicked ignore later clicks.
     */
    private fun onMenuDismissed(popupWindow: ListPopupWindow, tabsController: TerminalTabsController) {
        popupWindow.setOnDismissListener(null)
        tabsController.contextMenu = null
    }

    /**
     * Applies one visibility to all four pieces of tab chrome together, including the
     * quick-connect controls that init makes visible.
     */
    fun setTabsVisibility(visibility: Int) {
        rootViewGroup.findViewById<View>(R.id.tabs_background_view).visibility = visibility
        rootViewGroup.findViewById<TabLayout>(R.id.terminal_tab_layout).visibility = visibility
        rootViewGroup.findViewById<FrameLayout>(R.id.terminal_quick_connect_shadow).visibility = visibility
        rootViewGroup.findViewById<LinearLayout>(R.id.terminal_quick_connect_layout).visibility = visibility
    }

    fun getTabsEnabled(): Boolean {
        return tabsEnabled
    }

    fun setTabsEnabled(tabsEnabled: Boolean) {
        this.tabsEnabled = tabsEnabled
    }

    /**
     * Out-of-range positions are ignored because getTabAt returns null for them.
     */
    fun selectTab(position: Int) {
        val tab = rootViewGroup.findViewById<TabLayout>(R.id.terminal_tab_layout).getTabAt(position)
        tab?.select()
    }

    /**
     * Passes Color.WHITE to both color getters of the scheme and restyles only the selected tab,
     * so with no selection (-1) no tab is painted. Color theme 0 gets the plain plus icon for
     * quick connect; any other theme value gets the white variant.
     */
    fun setTabColors(terminalColorScheme: TerminalColorScheme) {
        val quickConnectStatusBar = AppSettings.getInstance().getColorTheme() == 0
        val addIcon = if (quickConnectStatusBar) R.drawable.ic_quick_connect_plus else R.drawable.ic_quick_connect_plus_white
        val activeTabColor = terminalColorScheme.getBackgroundColor(Color.WHITE)
        val contentTabColor = terminalColorScheme.getForegroundColor(Color.WHITE, false)
        val terminalTab = rootViewGroup.findViewById<TabLayout>(R.id.terminal_tab_layout)
        styleSelectedTab(terminalTab.selectedTabPosition, activeTabColor, contentTabColor)
        val quickConnectTextView = rootViewGroup.findViewById<KeyTextView>(R.id.terminal_quick_connect)
        setIconText(quickConnectTextView, addIcon)
    }

    /**
     * Empty marker posted on the EventBus each time a tab's menu icon is tapped; it carries no
     * data.
     */
    class TabEvent
}
