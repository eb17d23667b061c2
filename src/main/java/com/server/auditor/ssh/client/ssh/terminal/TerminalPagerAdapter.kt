package com.server.auditor.ssh.client.ssh.terminal

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.crystalnix.termius.libtermius.wrappers.SessionManager

/**
 * One page per running session, in the order the sessions were started; a page keeps its session
 * when others open or close.
 */
class TerminalPagerAdapter(fragmentManager: FragmentManager) :
    FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private var sessionIds: List<Int> = emptyList()
    private val fragments = HashMap<Int, TerminalFragment>()

    fun setSessionIds(ids: List<Int>) {
        sessionIds = ids.toList()
        notifyDataSetChanged()
    }

    fun getSessionId(position: Int): Int? = sessionIds.getOrNull(position)

    /** The page of the session; -1 when it has none. */
    fun getPosition(sessionId: Int): Int = sessionIds.indexOf(sessionId)

    /** The page's fragment once the pager made it; null before or for no page. */
    fun getTerminalFragment(position: Int): TerminalFragment? = getSessionId(position)?.let { fragments[it] }

    override fun getCount(): Int = sessionIds.size

    override fun getItem(position: Int): Fragment = TerminalFragment.newInstance(sessionIds[position])

    override fun getItemId(position: Int): Long = sessionIds[position].toLong()

    override fun getItemPosition(item: Any): Int {
        val position = sessionIds.indexOf((item as TerminalFragment).getSessionId())
        return if (position >= 0) position else POSITION_NONE
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as TerminalFragment
        fragments[fragment.getSessionId()] = fragment
        return fragment
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        super.destroyItem(container, position, item)
        fragments.remove((item as TerminalFragment).getSessionId())
    }

    /** The session's alias, else its address. */
    override fun getPageTitle(position: Int): CharSequence {
        val connection = getSessionId(position)?.let { SessionManager.getInstance().getTerminalSession(it) }?.connection
        return connection?.alias?.takeIf { it.isNotEmpty() } ?: connection?.host ?: ""
    }
}
