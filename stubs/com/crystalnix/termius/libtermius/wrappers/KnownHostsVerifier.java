// Part of the libtermius session stand-in: checks a server's host key against the app's known hosts, as an SSH client does.
package com.crystalnix.termius.libtermius.wrappers;

import com.server.auditor.ssh.client.app.AppDependencies;
import com.server.auditor.ssh.client.database.adapters.KnownHostsDBAdapter;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;

import net.schmizz.sshj.common.Buffer;
import net.schmizz.sshj.common.KeyType;
import net.schmizz.sshj.transport.verification.HostKeyVerifier;

import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * A host seen for the first time has its key stored ("hostname" or "[hostname]:port" off port 22,
 * key as "type base64"); a known host must show one of its stored keys, otherwise the connection
 * is refused.
 */
final class KnownHostsVerifier implements HostKeyVerifier {

    @Override
    public boolean verify(String hostname, int port, PublicKey key) {
        String entry = entryName(hostname, port);
        String publicKey = KeyType.fromKey(key) + " "
                + Base64.getEncoder().encodeToString(new Buffer.PlainBuffer().putPublicKey(key).getCompactData());
        KnownHostsDBAdapter adapter = AppDependencies.getInstance().getKnownHostsDbAdapter();
        synchronized (KnownHostsVerifier.class) {
            List<KnownHostsDBModel> known = knownKeys(adapter, entry);
            if (known.isEmpty()) {
                adapter.add(new KnownHostsDBModel(entry, publicKey));
                return true;
            }
            for (KnownHostsDBModel model : known) {
                if (publicKey.equals(model.getPublicKey())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * The key types stored for the host, so the server is asked for a key that can be checked.
     */
    @Override
    public List<String> findExistingAlgorithms(String hostname, int port) {
        List<String> algorithms = new ArrayList<>();
        for (KnownHostsDBModel model : knownKeys(AppDependencies.getInstance().getKnownHostsDbAdapter(), entryName(hostname, port))) {
            String type = model.getPublicKey().split(" ", 2)[0];
            if (!algorithms.contains(type)) {
                algorithms.add(type);
            }
        }
        return algorithms;
    }

    static String entryName(String hostname, int port) {
        return port == TerminalSession.DEFAULT_SSH_PORT ? hostname : "[" + hostname + "]:" + port;
    }

    private static List<KnownHostsDBModel> knownKeys(KnownHostsDBAdapter adapter, String entry) {
        List<KnownHostsDBModel> known = new ArrayList<>();
        for (KnownHostsDBModel model : adapter.getItemListWhichNotDeleted()) {
            if (entry.equals(model.getHostname()) && model.getPublicKey() != null) {
                known.add(model);
            }
        }
        return known;
    }
}
