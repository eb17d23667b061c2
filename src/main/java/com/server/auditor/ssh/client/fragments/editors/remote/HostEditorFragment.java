package com.server.auditor.ssh.client.fragments.editors.remote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.models.HostDBModel;
import com.server.auditor.ssh.client.database.models.IdentityDBModel;
import com.server.auditor.ssh.client.database.models.config.SshRemoteConfigDBModel;
import com.server.auditor.ssh.client.fragments.base.TitledFragment;
import com.server.auditor.ssh.client.fragments.keychain.SelectIdentityFragment;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.Identity;
import com.server.auditor.ssh.client.models.UsedHost;
import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.properties.SshProperties;

import java.util.Objects;

/**
 * The host editor in its plainest form: alias, address, port, username and password of the
 * connection it is given, or an identity of the keychain picked in their place. Save stores it as
 * a host with its SSH settings and sign-in (over the stored host when it is one; a history entry
 * or a session's connection becomes a new host), starts a sync and goes back.
 */
public class HostEditorFragment extends TitledFragment {

    private Connection connection;
    private Identity pickedIdentity;

    public static Fragment newInstance(Connection connection) {
        HostEditorFragment fragment = new HostEditorFragment();
        fragment.connection = connection;
        return fragment;
    }

    @Override
    public int getTitleResId() {
        return R.string.host_editor_title;
    }

    private SshProperties sshProperties() {
        return connection instanceof Host ? ((Host) connection).getSafeSshProperties() : new SshProperties();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View form = inflater.inflate(R.layout.host_editor_layout, view.findViewById(R.id.screen_items), true);
        SshProperties properties = sshProperties();
        ((TextView) form.findViewById(R.id.host_alias)).setText(connection.getAlias());
        ((TextView) form.findViewById(R.id.host_address)).setText(connection.getHost());
        ((TextView) form.findViewById(R.id.host_port)).setText(Objects.toString(properties.getPort(), ""));
        ((TextView) form.findViewById(R.id.host_username)).setText(properties.getUser());
        ((TextView) form.findViewById(R.id.host_password)).setText(properties.getPassword());
        TextView identityText = form.findViewById(R.id.host_identity);
        if (pickedIdentity != null) {
            identityText.setText(TextUtils.isEmpty(pickedIdentity.getTitle()) ? pickedIdentity.getUsername() : pickedIdentity.getTitle());
        }
        identityText.setOnClickListener(v -> pickIdentity());
        form.findViewById(R.id.save_button).setOnClickListener(v -> save(form));
        return view;
    }

    /**
     * Opens the identity picker in the editor's place; back here the identity picked is shown.
     */
    private void pickIdentity() {
        SelectIdentityFragment picker = new SelectIdentityFragment();
        picker.setResultListener(item -> {
            pickedIdentity = (Identity) item;
            getParentFragmentManager().popBackStack();
        });
        getParentFragmentManager().beginTransaction().replace(R.id.content_frame, picker).addToBackStack(null).commit();
    }

    private void save(View form) {
        if (!isFilled(form, R.id.host_address)) {
            return;
        }
        AppDependencies dependencies = AppDependencies.getInstance();
        HostDBModel host = connection instanceof UsedHost || connection.getId() == null
                ? null : dependencies.getHostsDbAdapter().getItemByLocalId(connection.getId());
        SshRemoteConfigDBModel config = host != null && host.getSshConfigId() != null
                ? dependencies.getSshConfigDbAdapter().getItemByLocalId(host.getSshConfigId()) : null;
        if (config == null) {
            config = new SshRemoteConfigDBModel(null, null, null);
        }
        String port = text(form, R.id.host_port);
        config.setPort(port.isEmpty() ? null : Integer.valueOf(port));
        config.setIdentityId(identityId(text(form, R.id.host_username),
                ((EditText) form.findViewById(R.id.host_password)).getText().toString()));
        if (config.getIdInDatabase() > 0) {
            dependencies.getSshConfigApiAdapter().putItem(config);
        } else {
            dependencies.getSshConfigApiAdapter().postItem(config);
        }
        if (host == null) {
            host = new HostDBModel(null, null, connection instanceof Host ? ((Host) connection).getGroupId() : null, null, null);
        }
        host.setTitle(text(form, R.id.host_alias));
        host.setAddress(text(form, R.id.host_address));
        host.setSshConfigId(config.getIdInDatabase());
        if (host.getIdInDatabase() > 0) {
            dependencies.getHostsApiAdapter().putItem(host);
        } else {
            dependencies.getHostsApiAdapter().postItem(host);
        }
        getParentFragmentManager().popBackStack();
        dependencies.getSyncServiceHelper().startFullSync();
    }

    /**
     * The identity picked; else the stored identity the connection signs in with while its username
     * and password are kept; else a new one of the host's own (not listed in the keychain), or none
     * when both are empty.
     */
    private Long identityId(String username, String password) {
        if (pickedIdentity != null) {
            return pickedIdentity.getId();
        }
        Identity identity = sshProperties().getIdentity();
        if (identity != null && identity.getId() > 0 && username.equals(Objects.toString(identity.getUsername(), ""))
                && password.equals(Objects.toString(identity.getPassword(), ""))) {
            return identity.getId();
        }
        if (username.isEmpty() && password.isEmpty()) {
            return null;
        }
        return AppDependencies.getInstance().getIdentityApiAdapter().postItem(new IdentityDBModel(username, password, "", false));
    }
}
