/*
 * Shows the saved details of one connection history entry and lets the user reconnect to it, add
 * it as a host or delete it. The UsedHost and a ResultReceiver arrive in the arguments bundle
 * built by newInstance. onCreateView must read the host before onViewCreated uses it to fill the
 * fixed rows and bind HistoryItemViewModel LiveData to the companion show helpers. The reconnect
 * menu action starts a terminal session, spins its icon and disables the other menu items. Event
 * bus events, received only between onStart and onStop, refresh the view model, restore the button
 * and close the screen once the matching session connects.
 */
package com.server.auditor.ssh.client.fragments.history

import android.os.Bundle
import android.os.ResultReceiver
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.crystalnix.termius.libtermius.wrappers.SessionManager
import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.fragments.FragmentVisibilityEvent
import com.server.auditor.ssh.client.fragments.base.BaseConnectionFragment
import com.server.auditor.ssh.client.interfaces.ConnectionStateListener
import com.server.auditor.ssh.client.models.UsedHost
import com.server.auditor.ssh.client.models.connections.ConnectionType
import com.server.auditor.ssh.client.models.properties.ConnectionProperties
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties
import com.server.auditor.ssh.client.sessions.events.SessionConnectedEvent
import com.server.auditor.ssh.client.utils.BusProvider
import com.server.auditor.ssh.client.utils.PasswordMasker
import com.server.auditor.ssh.client.utils.ThemeUtils
import com.server.auditor.ssh.client.utils.analytics.AnalyticsTracker
import com.server.auditor.ssh.client.utils.analytics.TrackerEvents
import com.server.auditor.ssh.client.widget.editors.EnvironmentVariablesEditorLayout
import org.greenrobot.eventbus.Subscribe

class HistoryDetailsFragment : BaseConnectionFragment(), ConnectionStateListener {
    /**
     * Starts as the history entry's id and is replaced by the new session id after a reconnect.
     * Both event handlers look up the active connection with this value, and onSessionConnected
     * ignores every event while it is 0 or below.
     */
    private var connectionId: Long = 0
    private lateinit var currentUsedHost: UsedHost
    private lateinit var historyItemViewModel: HistoryItemViewModel
    /**
     * Add, delete and reconnect references are captured in setupReconnectAction and stay null
     * until the options menu exists, so every use goes through a safe call.
     */
    private var addToHostItem: MenuItem? = null
    private var deleteItem: MenuItem? = null
    private var reconnectImageView: ImageView? = null
    /**
     * Loaded in onCreate with an infinite repeat count, so once started it spins until
     * clearAnimation is called on the reconnect view.
     */
    private lateinit var reconnectRotation: Animation

    /**
     * Reports the history add source to analytics, then signals the receiver passed to newInstance
     * with result code 0 and no data. If the argument is missing, nothing is sent. Returns true so
     * the menu click counts as handled.
     */
    private fun sendResultAndFinish(): Boolean {
        AnalyticsTracker.getInstance().reportHostAdded(TrackerEvents.HostAddSource.HISTORY)

        val receiver: ResultReceiver? = requireArguments().getParcelable(EXTRA_RESULT_RECEIVER_BUNDLE)
        receiver?.send(0, null)
        return true
    }

    /**
     * Does nothing while the fragment is detached from an activity. Otherwise the session id
     * reaches onSessionStarted through the callback.
     */
    private fun startTerminalSession() {
        activity?.let { activity ->
            TerminalConnectionManager.startTerminalSession(activity, currentUsedHost) { newSessionId ->
                onSessionStarted(newSessionId)
            }
        }
    }

    /**
     * Rebinds the view model to the new session's active connection first, then stores the session
     * id so that later bus events are matched against the new session and not the old history id.
     */
    private fun onSessionStarted(newSessionId: Int) {
        historyItemViewModel.update(
            TermiusApplication.getTermiusAppContext(),
            SessionManager.getInstance().getActiveConnection(newSessionId)
        )
        connectionId = newSessionId.toLong()
    }

    private fun deleteHost(): Boolean {
        // The deletion itself is delegated. Returning true marks the menu click as handled.
        ConnectionDeleter.delete(this, currentUsedHost)
        return true
    }

    /**
     * Picks the protocol label. For example, an ssh host with mosh enabled gets the mosh string
     * resource, plain ssh, telnet and local get their enum name, and any other type gets null,
     * which hides the protocol row in onViewCreated.
     */
    private fun getProtocolName(usedHost: UsedHost): String? {
        return when (usedHost.type) {
            ConnectionType.ssh -> {
                if (usedHost.safeSshProperties.isUseMosh) getString(R.string.mosh)
                else ConnectionType.ssh.toString()
            }
            ConnectionType.telnet, ConnectionType.local -> {
                usedHost.type.toString()
            }
            else -> null
        }
    }

    private fun setupReconnectAction(menu: Menu) {
        // Replaces the reconnect item with an ImageView action view so the icon can be animated as
        // a View. The item's own icon is copied into it and its clicks go to onReconnectClicked.
        val reconnectMenuItem: MenuItem = menu.findItem(R.id.reconnect).also { item ->
            addToHostItem = menu.findItem(R.id.add_to_host)
            deleteItem = menu.findItem(R.id.delete)
            item.setActionView(R.layout.reconnect_image_view)
            reconnectImageView = (item.actionView as ImageView).also { imageView ->
                imageView.setImageDrawable(item.icon)
                imageView.setOnClickListener { onReconnectClicked(it) }
            }

        }

        // Tinting runs after the action view swap, so it is applied to the finished menu.
        ThemeUtils.tintMenuIcons(menu, false)
    }

    /**
     * Removing the click listener while the animation runs keeps repeated taps from starting more
     * sessions. Add and delete stay disabled until resetReconnectButton or onStop restores them.
     */
    private fun onReconnectClicked(view: View) {
        view.startAnimation(reconnectRotation)
        reconnectImageView?.setOnClickListener(null)
        addToHostItem?.isEnabled = false
        deleteItem?.isEnabled = false
        startTerminalSession()
    }

    /**
     * Reverses every change made by onReconnectClicked. It runs from the bus handlers once the
     * connection is no longer connecting.
     */
    private fun resetReconnectButton() {
        reconnectImageView?.clearAnimation()
        reconnectImageView?.setOnClickListener { onReconnectClicked(it) }
        addToHostItem?.isEnabled = true
        deleteItem?.isEnabled = true
    }

    override fun getTitleResId(): Int = R.string.connect_to

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activity?.let { activity ->
            historyItemViewModel = ViewModelProvider(this).get(HistoryItemViewModel::class.java)
            // An infinite repeat keeps the icon turning for however long the connection attempt
            // takes.
            reconnectRotation = AnimationUtils.loadAnimation(activity, R.anim.rotate_reconnect).also {
                it.repeatCount = Animation.INFINITE
            }
        }
        // Without this call the fragment's onCreateOptionsMenu would not be invoked, and the
        // reconnect, add and delete actions would not appear.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.connection_editor_menu, menu)
        setupReconnectAction(menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The host must be present here, because currentUsedHost is lateinit and onViewCreated
        // reads it right away. connectionId starts as the stored entry's id.
        arguments?.getParcelable<UsedHost>(EXTRA_USED_HOST_BUNDLE)?.let {
            currentUsedHost = it
            connectionId = it.id.toLong()
        }

        val mainView = inflater.inflate(R.layout.history_details_fragment, container, false)
        // Posted with false here and with true in onDestroyView, so listeners see this screen as
        // covering the one beneath it for exactly the life of the view.
        BusProvider.getInstance().post(FragmentVisibilityEvent(false))

        return wrapContentView(mainView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        BusProvider.getInstance().post(FragmentVisibilityEvent(true))
    }

    @Subscribe
    fun onHistoryUpdated(ignore: HistoryUpdatedEvent) {
        SessionManager.getInstance().getActiveConnection(connectionId.toInt())?.let { connection ->
            if (connection.connectionStatus != ConnectionStatus.connecting) {
                resetReconnectButton()
            }
            historyItemViewModel.update(
                TermiusApplication.getTermiusAppContext(),
                connection
            )
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.add_to_host -> sendResultAndFinish()
            R.id.delete -> deleteHost()
            else -> super.onOptionsItemSelected(item)
        }
    }

    @Subscribe
    fun onSessionConnected(event: SessionConnectedEvent) {
        if (connectionId > 0 && connectionId == event.connectionId) {
            SessionManager.getInstance().getActiveConnection(connectionId.toInt())?.let { connection ->
                if (connection.connectionStatus != ConnectionStatus.connecting) {
                    resetReconnectButton()
                }
                historyItemViewModel.update(
                    TermiusApplication.getTermiusAppContext(),
                    connection
                )
            }
            requireActivity().supportFragmentManager.popBackStackImmediate()
        }
    }

    override fun onStart() {
        super.onStart()
        // Bus subscriptions are active only while the fragment is started. Events posted while it
        // is stopped do not reach these handlers.
        BusProvider.getInstance().register(this)
    }

    override fun onStop() {
        // Besides unsubscribing, this puts the reconnect button and menu items back into their
        // idle state, so a return to the screen never shows a spinner that no later event would
        // clear.
        BusProvider.getInstance().unregister(this)
        reconnectImageView?.apply {
            setOnClickListener { onReconnectClicked(it) }
            clearAnimation()
        }
        addToHostItem?.isEnabled = true
        deleteItem?.isEnabled = true
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is seeded from the stored host before any observers are attached, so they
        // receive its values as soon as they are registered.
        historyItemViewModel.update(TermiusApplication.getTermiusAppContext(), currentUsedHost)

        val empty = TextUtils.isEmpty(currentUsedHost.safeSshProperties.environmentVariables)

        if (!empty) {
            val stringBuilder = StringBuilder()
            // The stored string is turned into pairs and rejoined one per line. For example, pairs
            // (A,1) and (B,2) become "A=1\nB=2". If the parsed list is empty, the value is left
            // unset and not cleared.
            val pairs = EnvironmentVariablesEditorLayout.convertString2List(
                currentUsedHost.safeSshProperties.environmentVariables
            )
            for (variable in pairs) {
                // A newline is inserted only before entries after the first, so the text has no
                // leading or trailing break.
                if (stringBuilder.isNotEmpty()) {
                    stringBuilder.append("\n")
                }
                stringBuilder.append(variable.first)
                stringBuilder.append("=")
                stringBuilder.append(variable.second)
            }
            if (!TextUtils.isEmpty(stringBuilder))
                historyItemViewModel.environmentVariable.value = stringBuilder.toString()
        } else {
            historyItemViewModel.environmentVariable.value = null
        }

        // Local hosts fill only the first value and ssh or telnet hosts only the second. Which one
        // is null decides whether the local path row or the remote rows appear below.
        var connectionPropertyValue: ConnectionProperties? = null
        var connectionRemotePropertyValue: ConnectionRemoteProperties? = null

        // Any other type (the empty else branch) leaves both values null, which hides the local
        // path row and all remote rows below.
        when (currentUsedHost.type) {
            ConnectionType.ssh -> {
                connectionRemotePropertyValue = currentUsedHost.sshProperties
            }
            ConnectionType.telnet -> {
                connectionRemotePropertyValue = currentUsedHost.telnetProperties
            }
            ConnectionType.local -> {
                connectionPropertyValue = currentUsedHost.localProperties
            }
            else -> {}
        }
        if (connectionPropertyValue == null) {
            requireView().findViewById<LinearLayout>(R.id.local_properties_path_layout).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.local_properties_path_layout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.local_properties_path_value).text =
                connectionPropertyValue.localPath
        }
        // This check reads safeSshProperties whatever the host type, and the mosh command row
        // appears only when the mosh flag is set.
        if (currentUsedHost.safeSshProperties.isUseMosh) {
            requireView().findViewById<LinearLayout>(R.id.mosh_command_layout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.mosh_command_value).text =
                currentUsedHost.safeSshProperties.moshServerCommand
        } else {
            requireView().findViewById<LinearLayout>(R.id.mosh_command_layout).visibility = View.GONE
        }

        // Observers are tied to viewLifecycleOwner, so they stop with the view. Each one hands the
        // fragment to a companion helper that looks views up through requireView.
        historyItemViewModel.environmentVariable.observe(viewLifecycleOwner) {
            showEnvironmentVariables(this, it)
        }

        historyItemViewModel.alias.observe(viewLifecycleOwner) {
            showAlias(this, it)
        }

        historyItemViewModel.errorMessage.observe(viewLifecycleOwner) {
            showErrorMessage(this, it)
        }

        historyItemViewModel.status.observe(viewLifecycleOwner) {
            showStatus(this, it)
        }

        historyItemViewModel.connectionTime.observe(viewLifecycleOwner) {
            showConnectionTime(this, it)
        }

        historyItemViewModel.relativeDate.observe(viewLifecycleOwner) {
            showRelativeDate(this, it)
        }

        // The address row is hidden for local hosts and for remote hosts with an empty host
        // string.
        if (currentUsedHost.type != ConnectionType.local) {
            if (!TextUtils.isEmpty(currentUsedHost.host)) {
                requireView().findViewById<LinearLayout>(R.id.host_address_layout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.host_address_value).text = currentUsedHost.host
            } else {
                requireView().findViewById<LinearLayout>(R.id.host_address_layout).visibility = View.GONE
            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.host_address_layout).visibility = View.GONE
        }

        val protocolName = getProtocolName(currentUsedHost)
        if (protocolName.isNullOrEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.protocol_name_layout).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.protocol_name_layout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.protocol_name_value).text = protocolName
        }

        // Remote rows are shown from ssh or telnet properties. The port always appears, using
        // portOrDefaultValue when no port is stored, while user, password and proxy are shown only
        // when present. The password row shows only the masked form.
        connectionRemotePropertyValue?.let { cp ->
            requireView().findViewById<LinearLayout>(R.id.port_layout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.port_value).text = cp.portOrDefaultValue.toString()

            if (cp.user.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.username_layout).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.username_layout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.username_value).text = cp.user
            }

            if (cp.password.isNullOrEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.password_layout).visibility = View.GONE
            } else {
                requireView().findViewById<LinearLayout>(R.id.password_layout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.password_mutated_value).text = PasswordMasker.mask(cp.password)
            }

            if (cp.proxy != null) {
                requireView().findViewById<LinearLayout>(R.id.proxy_layout).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.proxy_value).text = cp.proxy.toString()
            } else {
                requireView().findViewById<LinearLayout>(R.id.proxy_layout).visibility = View.GONE
            }
        } ?: run {
            requireView().findViewById<LinearLayout>(R.id.port_layout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.username_layout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.password_layout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.proxy_layout).visibility = View.GONE
        }
    }

    /**
     * The helpers take the fragment as a parameter and resolve views on each call, so they hold no
     * references to views between updates.
     */
    companion object {
        private const val EXTRA_USED_HOST_BUNDLE = "connection_bundle"
        private const val EXTRA_RESULT_RECEIVER_BUNDLE = "result_receiver_bundle"

        /**
         * Like the relative date, environment and error helpers, this hides its row for null or
         * empty text and shows it otherwise.
         */
        private fun showConnectionTime(fragment: HistoryDetailsFragment, connectionTime: String?) {
            if (connectionTime.isNullOrEmpty()) {
                fragment.requireView().findViewById<LinearLayout>(R.id.connection_time_layout).visibility = View.GONE
            } else {
                fragment.requireView().findViewById<LinearLayout>(R.id.connection_time_layout).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.connection_time_value).text = connectionTime
            }
        }

        private fun showRelativeDate(fragment: HistoryDetailsFragment, relativeDate: String?) {
            if (relativeDate.isNullOrEmpty()) {
                fragment.requireView().findViewById<LinearLayout>(R.id.relative_date_layout).visibility = View.GONE
            } else {
                fragment.requireView().findViewById<LinearLayout>(R.id.relative_date_layout).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.relative_date_value).text = relativeDate
            }
        }

        private fun showEnvironmentVariables(fragment: HistoryDetailsFragment, environmentVariables: String?) {
            if (environmentVariables.isNullOrEmpty()) {
                fragment.requireView().findViewById<LinearLayout>(R.id.environment_variables_layout).visibility =
                    View.GONE
            } else {
                fragment.requireView().findViewById<LinearLayout>(R.id.environment_variables_layout).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.environment_variables_value).text =
                    environmentVariables
            }
        }

        /**
         * Alias and status have no visibility handling. A null value just clears the text while
         * the row stays visible.
         */
        private fun showAlias(fragment: HistoryDetailsFragment, alias: CharSequence?) {
            fragment.requireView().findViewById<TextView>(R.id.alias_value).text = alias
        }

        private fun showErrorMessage(fragment: HistoryDetailsFragment, errorMessage: String?) {
            if (errorMessage.isNullOrEmpty()) {
                fragment.requireView().findViewById<LinearLayout>(R.id.error_message_layout).visibility = View.GONE
            } else {
                fragment.requireView().findViewById<LinearLayout>(R.id.error_message_layout).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.error_message_value).text = errorMessage
            }
        }

        private fun showStatus(fragment: HistoryDetailsFragment, status: String?) {
            fragment.requireView().findViewById<TextView>(R.id.status_value).text = status
        }

        /**
         * This is the only shown path that fills the two argument keys read in onCreateView and
         * sendResultAndFinish.
         */
        fun newInstance(usedHost: UsedHost, resultReceiver: ResultReceiver): Fragment {
            return withArguments(HistoryDetailsFragment(), usedHost, resultReceiver)
        }

        /**
         * Both values go into a new Bundle that replaces any arguments the fragment already had.
         */
        private fun withArguments(
            fragment: Fragment,
            usedHost: UsedHost,
            resultReceiver: ResultReceiver
        ): Fragment {
            val bundle = Bundle().apply {
                putParcelable(EXTRA_USED_HOST_BUNDLE, usedHost)
                putParcelable(EXTRA_RESULT_RECEIVER_BUNDLE, resultReceiver)
            }

            return fragment.also { it.arguments = bundle }
        }
    }


}
