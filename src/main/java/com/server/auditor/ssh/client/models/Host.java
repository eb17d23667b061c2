/*
 * Models either a stored remote host or an unsaved serial line, and travels between screens as a
 * Parcelable. Only the SSH settings go into the parcel; serial settings are transient and never
 * written, so a parcelled serial host comes back with type serial and no serial settings.
 * cloneConnection rebuilds through the constructor that fits the kind. The Telnet and header
 * getters derive their values from the SSH settings, alias and address.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.server.auditor.ssh.client.models.connections.Connection;
import com.server.auditor.ssh.client.models.connections.ConnectionType;
import com.server.auditor.ssh.client.models.connections.HostType;
import com.server.auditor.ssh.client.models.properties.SerialProperties;
import com.server.auditor.ssh.client.models.properties.ConnectionProperties;
import com.server.auditor.ssh.client.models.properties.ConnectionRemoteProperties;
import com.server.auditor.ssh.client.models.properties.SshProperties;

/**
 * A stored host as the screens and sessions use it (built by HostsDBAdapter).
 */
public class Host extends Connection implements Parcelable {

    private final Long groupId;
    private final ConnectionType type;
    private final SshProperties sshProperties;
    private final transient SerialProperties serialProperties;

    public Host(Long id, String alias, String host, Long groupId, ConnectionType type, SshProperties sshProperties) {
        super(id, alias, host);
        this.groupId = groupId;
        this.type = type;
        this.sshProperties = sshProperties;
        this.serialProperties = null;
    }

    /**
     * A serial line (not stored, not parcelled): named after the device's maker.
     */
    public Host(String alias, SerialProperties serialProperties) {
        // No id and an empty address, since a serial line is not a stored host.
        super(null, alias, "");
        this.groupId = null;
        this.type = ConnectionType.serial;
        this.sshProperties = null;
        this.serialProperties = serialProperties;
    }

    protected Host(Parcel in) {
        // Reads must follow writeToParcel's order: id, alias, address, group id, type name, SSH
        // settings; changing one side alone mixes up the fields.
        super((Long) in.readValue(Long.class.getClassLoader()), in.readString(), in.readString());
        groupId = (Long) in.readValue(Long.class.getClassLoader());
        type = ConnectionType.valueOf(in.readString());
        sshProperties = in.readParcelable(SshProperties.class.getClassLoader());
        serialProperties = null;
    }

    public static final Creator<Host> CREATOR = new Creator<Host>() {
        @Override
        public Host createFromParcel(Parcel in) {
            return new Host(in);
        }

        @Override
        public Host[] newArray(int size) {
            return new Host[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(id);
        dest.writeString(alias);
        dest.writeString(host);
        dest.writeValue(groupId);
        // Written as the enum name and read back with valueOf, so both sides need the same
        // constants.
        dest.writeString(type.name());
        dest.writeParcelable(sshProperties, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Host cloneConnection() {
        // A serial clone keeps only alias and serial settings; color scheme and UUID are then
        // copied onto either kind.
        Host clone = serialProperties != null ? new Host(alias, serialProperties)
                : new Host(id, alias, host, groupId, type, sshProperties);
        clone.setColorScheme(colorScheme);
        clone.setUUID(uuid);
        return clone;
    }

    @Override
    public ConnectionType getType() {
        return type;
    }

    @Override
    public HostType getHostType() {
        return HostType.remote;
    }

    public Long getGroupId() {
        return groupId;
    }

    public SerialProperties getSerialProperties() {
        return serialProperties;
    }

    public SshProperties getSshProperties() {
        return sshProperties;
    }

    /**
     * Never null: a host without SSH settings gives empty ones.
     */
    /**
     * The Telnet side of the host: its port (23 unless set) and the credentials of its identity.
     */
    public ConnectionRemoteProperties getTelnetProperties() {
        // Goes through getSafeSshProperties, so a host without SSH settings still gets a result
        // built from default settings.
        SshProperties properties = getSafeSshProperties();
        return new ConnectionRemoteProperties(properties.getPort(), 23, properties.getUser(), properties.getPassword(), null);
    }

    /**
     * A stored host has no local shell settings.
     */
    public ConnectionProperties getLocalProperties() {
        return new ConnectionProperties();
    }

    public SshProperties getSafeSshProperties() {
        // With no settings this returns a new SshProperties on each call, so changes made to it
        // are not kept on the host.
        return sshProperties != null ? sshProperties : new SshProperties();
    }

    /**
     * The host's operating system; none is stored, so null.
     */
    public String getOsModelType() {
        return null;
    }

    /**
     * The alias, or the address when the host has no alias.
     */
    public String getHeaderText() {
        // A null or empty alias falls back to the address.
        return TextUtils.isEmpty(alias) ? host : alias;
    }
}
