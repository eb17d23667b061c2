package com.server.auditor.ssh.client.keymanager.keyexport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.crystalnix.termius.libtermius.wrappers.TerminalSession;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.SshKeyDBModel;
import com.server.auditor.ssh.client.events.connections.ConnectionsChangedEvent;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.sessions.events.SessionConnectedEvent;
import com.server.auditor.ssh.client.utils.BusProvider;

import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * Hands a key's public part on: by e-mail, or onto a stored host's authorized keys.
 */
public final class KeyExportUtils {

    private KeyExportUtils() {
    }

    public static void exportViaEmail(Activity activity, SshKeyDBModel key) {
        if (key == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, key.getLabel());
        intent.putExtra(Intent.EXTRA_TEXT, key.getPublicKey());
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Lists the stored hosts; the picked one is opened in a terminal session with its own
     * credentials, where the key's public line is appended to ~/.ssh/authorized_keys unless it is
     * there already, and the session ends. A toast tells whether it worked.
     */
    public static void exportToHost(Activity activity, SshKeyDBModel key, int keyLocalId) {
        if (key == null) {
            return;
        }
        List<Host> hosts = AppDependencies.getInstance().getHostsDbAdapter().getItemsForBaseAdapter();
        String[] names = new String[hosts.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = hosts.get(i).getAlias();
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.export_to_host)
                .setItems(names, (dialog, which) -> BusProvider.get().register(new HostExport(activity.getApplicationContext(),
                        key.getPublicKey().trim(), TerminalConnectionManager.startTerminalSession(activity, hosts.get(which)))))
                .show();
    }

    /**
     * Types the command into the session once it connects, and tells the outcome once it ends.
     */
    public static final class HostExport {

        private final Context context;
        private final String publicKey;
        private final TerminalSession session;

        HostExport(Context context, String publicKey, TerminalSession session) {
            this.context = context;
            this.publicKey = publicKey;
            this.session = session;
        }

        @Subscribe
        public void onSessionConnected(SessionConnectedEvent event) {
            if (event.getConnectionId() == session.getId()) {
                String line = quoted(publicKey);
                session.write("mkdir -p -m 700 ~/.ssh && { grep -qxF " + line + " ~/.ssh/authorized_keys 2>/dev/null || echo "
                        + line + " >> ~/.ssh/authorized_keys; } && echo " + quoted(context.getString(R.string.toast_export_sucsses))
                        + " || echo " + quoted(context.getString(R.string.toast_export_failed)) + "; exit\n");
            }
        }

        @Subscribe
        public void onConnectionsChanged(ConnectionsChangedEvent event) {
            if (session.getState() == TerminalSession.State.connecting || session.getState() == TerminalSession.State.connected) {
                return;
            }
            BusProvider.get().unregister(this);
            // The command's own echo quotes the message; the shell's answer starts a line.
            boolean exported = ("\n" + session.getOutput()).contains("\n" + context.getString(R.string.toast_export_sucsses));
            Toast.makeText(context, exported ? R.string.toast_export_sucsses : R.string.toast_export_failed, Toast.LENGTH_LONG).show();
        }

        private static String quoted(String text) {
            return "'" + text.replace("'", "'\\''") + "'";
        }
    }
}
