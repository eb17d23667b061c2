// Stands in for the maker's libtermius SessionManager: the registry of running sessions (with their real connection status), the file sessions and the queue of intents the main screen hands over.
package com.crystalnix.termius.libtermius.wrappers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.server.auditor.ssh.client.database.models.RuleDBModel;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.events.connections.ConnectionsChangedEvent;
import com.server.auditor.ssh.client.fragments.history.ConnectionStatus;
import com.server.auditor.ssh.client.models.ActiveConnection;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.navigation.SshNavigationDrawerActivity;
import com.server.auditor.ssh.client.sessions.events.SessionConnectedEvent;
import com.server.auditor.ssh.client.utils.BusProvider;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.function.Consumer;

public final class SessionManager {

    /**
     * Posted when the session storage becomes reachable, so lists of sessions can reload.
     */
    public static class OnSessionStorageServiceConnectedEvent {
    }

    private static final SessionManager INSTANCE = new SessionManager();

    private final Map<Integer, TerminalSession> terminalSessions = new LinkedHashMap<>();
    private final Map<Integer, PortForwardingSession> pfSessions = new LinkedHashMap<>();
    private final List<TerminalSession> sftpSessions = new ArrayList<>();
    private final Queue<SshNavigationDrawerActivity.IntentHandler> intentHandlers = new ArrayDeque<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity boundActivity;
    private int nextSessionId = 1;

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * Binds the session storage to the activity and runs the intent handlers queued until now.
     */
    public synchronized boolean bindService(Activity activity) {
        boundActivity = activity;
        mainHandler.post(this::drainIntentHandlers);
        return true;
    }

    public synchronized void unbindService(Activity activity) {
        if (boundActivity != activity) {
            throw new IllegalArgumentException("Service not registered: " + activity);
        }
        boundActivity = null;
    }

    public synchronized boolean isSessionStorageServiceNull() {
        return boundActivity == null;
    }

    /**
     * Intents are handled on the main thread once the session storage is bound, in arrival order.
     */
    public synchronized void enqueueIntentHandler(SshNavigationDrawerActivity.IntentHandler handler) {
        intentHandlers.add(handler);
        if (boundActivity != null) {
            mainHandler.post(this::drainIntentHandlers);
        }
    }

    private void drainIntentHandlers() {
        while (true) {
            SshNavigationDrawerActivity.IntentHandler handler;
            synchronized (this) {
                if (boundActivity == null) {
                    return;
                }
                handler = intentHandlers.poll();
            }
            if (handler == null) {
                return;
            }
            handler.handleIntent();
        }
    }

    /**
     * Keeps a new file session (see TerminalSession.openSftp) until disconnectAllSftpSessions.
     */
    synchronized TerminalSession addSftpSession(Context context, com.server.auditor.ssh.client.models.connections.Connection connection,
                                                String host, String username, int port, String password, SshKeyDBModel sshKey) {
        TerminalSession session = new TerminalSession(nextSessionId++, context, connection, host, username, port, password, sshKey, () -> {
        });
        sftpSessions.add(session);
        return session;
    }

    public void disconnectAllSftpSessions() {
        List<TerminalSession> sessions;
        synchronized (this) {
            sessions = new ArrayList<>(sftpSessions);
            sftpSessions.clear();
        }
        for (TerminalSession session : sessions) {
            session.close();
        }
    }

    public synchronized List<Integer> getTerminalSessionIds() {
        return new ArrayList<>(terminalSessions.keySet());
    }

    /**
     * The running port-forwarding sessions.
     */
    public synchronized List<Integer> getPFSessionsIds() {
        return new ArrayList<>(pfSessions.keySet());
    }

    /**
     * The running port-forwarding session of the stored rule with that local id, or null.
     */
    public synchronized PortForwardingSession getPFSessionByRule(long ruleId) {
        for (PortForwardingSession session : pfSessions.values()) {
            if (session.getRule().getIdInDatabase() == ruleId) {
                return session;
            }
        }
        return null;
    }

    /**
     * Registers a port-forwarding session of the rule over the host and starts it. Each change of the
     * running sessions is broadcast as a refresh of the connections; a session that ends leaves the
     * registry, and one that fails hands its error to onFailed on the main thread.
     */
    public PortForwardingSession startPFSession(Context context, Host host, RuleDBModel rule, Consumer<Exception> onFailed) {
        Context appContext = context.getApplicationContext();
        PortForwardingSession session;
        synchronized (this) {
            int id = nextSessionId++;
            session = new PortForwardingSession(id, host, rule, () -> {
                PortForwardingSession changed = getPFSession(id);
                if (changed != null && changed.getState() != TerminalSession.State.connecting
                        && changed.getState() != TerminalSession.State.connected) {
                    synchronized (this) {
                        pfSessions.remove(id);
                    }
                    if (changed.getError() != null) {
                        mainHandler.post(() -> onFailed.accept(changed.getError()));
                    }
                }
                refreshConnections(appContext);
            });
            pfSessions.put(id, session);
        }
        session.start();
        refreshConnections(appContext);
        return session;
    }

    private synchronized PortForwardingSession getPFSession(int id) {
        return pfSessions.get(id);
    }

    /**
     * Stops the port-forwarding session (its local port is closed when this returns); an unknown id does
     * nothing.
     */
    public void disconnectPFSession(Context context, int id) {
        PortForwardingSession session;
        synchronized (this) {
            session = pfSessions.remove(id);
        }
        if (session != null) {
            session.close();
            refreshConnections(context.getApplicationContext());
        }
    }

    private void refreshConnections(Context context) {
        mainHandler.post(() -> LocalBroadcastManager.getInstance(context)
                .sendBroadcast(new Intent("com.crystalnix.gloria.SA_REFRESH_CONNECTIONS")));
    }

    public synchronized List<ActiveConnection> getActiveTerminalConnection() {
        List<ActiveConnection> connections = new ArrayList<>();
        for (TerminalSession session : terminalSessions.values()) {
            connections.add(activeConnection(session));
        }
        return connections;
    }

    /**
     * The running session with that id as an active connection, or null.
     */
    public synchronized ActiveConnection getActiveConnection(int id) {
        TerminalSession session = terminalSessions.get(id);
        return session == null ? null : activeConnection(session);
    }

    private static ActiveConnection activeConnection(TerminalSession session) {
        ConnectionStatus status;
        switch (session.getState()) {
            case connecting:
                status = ConnectionStatus.connecting;
                break;
            case connected:
                status = ConnectionStatus.connected;
                break;
            default:
                status = ConnectionStatus.disconnected;
        }
        return new ActiveConnection(session.getId(), session.getConnection(), status);
    }

    public synchronized TerminalSession getTerminalSession(int id) {
        return terminalSessions.get(id);
    }

    /**
     * The running session with that id for the lists, or null.
     */
    public synchronized com.server.auditor.ssh.client.sessions.terminal.TerminalConnectionHolder getTerminalConnectionHolder(int id) {
        TerminalSession session = terminalSessions.get(id);
        return session == null ? null : new com.server.auditor.ssh.client.sessions.terminal.TerminalConnectionHolder(session);
    }

    /**
     * Registers the session and starts connecting it; each change of its state is posted to the
     * bus as a change of the running sessions, and its connecting as a SessionConnectedEvent.
     */
    TerminalSession addTerminalSession(Context context, com.server.auditor.ssh.client.models.connections.Connection connection,
                                       String host, String username, int port, String password, SshKeyDBModel sshKey) {
        TerminalSession session;
        synchronized (this) {
            int id = nextSessionId++;
            session = new TerminalSession(id, context, connection, host, username, port, password, sshKey, () -> {
                TerminalSession changed = getTerminalSession(id);
                boolean connected = changed != null && changed.getState() == TerminalSession.State.connected;
                mainHandler.post(() -> {
                    BusProvider.get().post(new ConnectionsChangedEvent());
                    if (connected) {
                        BusProvider.get().post(new SessionConnectedEvent(id));
                    }
                });
            });
            terminalSessions.put(session.getId(), session);
        }
        session.start();
        return session;
    }

    /**
     * Closes the session's connection and tells the bus that the running sessions changed; an unknown id does
     * nothing.
     */
    public void disconnectTerminalSession(int id) {
        TerminalSession session;
        synchronized (this) {
            session = terminalSessions.remove(id);
        }
        if (session == null) {
            return;
        }
        session.close();
        BusProvider.get().post(new ConnectionsChangedEvent());
    }

    /**
     * Tells the lists of running sessions that the session changed (its title, for one); an unknown
     * id does nothing.
     */
    public void updateNotification(int id) {
        if (getTerminalSession(id) != null) {
            BusProvider.get().post(new ConnectionsChangedEvent());
        }
    }

    public void disconnectAllTerminalSessions() {
        List<TerminalSession> sessions;
        synchronized (this) {
            if (terminalSessions.isEmpty()) {
                return;
            }
            sessions = new ArrayList<>(terminalSessions.values());
            terminalSessions.clear();
        }
        for (TerminalSession session : sessions) {
            session.close();
        }
        BusProvider.get().post(new ConnectionsChangedEvent());
    }
}
