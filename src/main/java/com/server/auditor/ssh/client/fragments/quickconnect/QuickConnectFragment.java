/*
 * Parses one typed command into an optional user, a host and an optional port. It builds an
 * unsaved SSH host from them, with a blank identity that holds only the user, starts a terminal
 * session on it and reports that host to the listener as the connection. Input that is empty, does
 * not match the pattern, or has a port too large for an int stops the connect and shows the form's
 * hint as the field error.
 */
package com.server.auditor.ssh.client.fragments.quickconnect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Quick Connect in its plainest form: the address typed as "user@host -p 22" (user and port
 * optional) opens an SSH session to it, and the listener hears that it connected.
 */
public class QuickConnectFragment extends TitledFragment {

    /**
     * The whole text must match. "admin@myhost -p 2222" gives user admin, host myhost and port
     * 2222, while "myhost" alone gives no user and no port. The user group is greedy, so in
     * "a@b@c" the user is "a@b" and the host is "c".
     */
    private static final Pattern ADDRESS = Pattern.compile("(?:(\\S+)@)?(\\S+?)(?:\\s+-p\\s*(\\d+))?");

    public interface Listener {
        void onConnected(com.server.auditor.ssh.client.models.connections.Connection connection);

        void onConnectionResult(int code, com.server.auditor.ssh.client.models.connections.Connection connection);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getTitleResId() {
        return R.string.quick_connect_title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View form = inflater.inflate(R.layout.quick_connect_layout, view.findViewById(R.id.screen_items), true);
        form.findViewById(R.id.connect_button).setOnClickListener(v -> connect(form));
        return view;
    }

    private void connect(View form) {
        if (!isFilled(form, R.id.quick_connect_address)) {
            return;
        }
        Matcher address = ADDRESS.matcher(text(form, R.id.quick_connect_address));
        if (!address.matches()) {
            ((EditText) form.findViewById(R.id.quick_connect_address)).setError(getString(R.string.quick_connect_cli_hint));
            return;
        }
        // Without a user part, the identity's username is an empty string rather than null.
        Identity identity = new Identity(0L, "", address.group(1) != null ? address.group(1) : "", null, null, false, false);
        Integer port;
        try {
            // Without a -p part the port stays null. Digits beyond the int range throw and are
            // reported the same way as a mismatch.
            port = address.group(3) != null ? Integer.valueOf(address.group(3)) : null;
        } catch (NumberFormatException e) {
            ((EditText) form.findViewById(R.id.quick_connect_address)).setError(getString(R.string.quick_connect_cli_hint));
            return;
        }
        // The host part is passed as both of the constructor's two text arguments.
        Host host = new Host(null, address.group(2), address.group(2), null, ConnectionType.ssh, new SshProperties(port, identity));
        TerminalConnectionManager.startTerminalSession(requireActivity(), host);
        // The listener receives the Host itself, because a Host is passed where a Connection is
        // expected.
        listener.onConnected(host);
    }
}
