package com.server.auditor.ssh.client.synchronization.api.converters;

import com.server.auditor.ssh.client.app.SessionHolder;
import com.server.auditor.ssh.client.app.TermiusStorage;
import com.server.auditor.ssh.client.crypto.AesCipher;
import com.server.auditor.ssh.client.crypto.CipherWrapper;
import com.server.auditor.ssh.client.crypto.CryptoParams;
import com.server.auditor.ssh.client.crypto.RsaCipher;
import com.server.auditor.ssh.client.database.models.SyncableModel;
import com.server.auditor.ssh.client.synchronization.api.adapters.BulkApiAdapter;

import java.util.Map;

/**
 * A DB row to its bulk payload. The payload carries the row's local id, its server id (null for a
 * row the server does not have yet, so one method serves both the local and the remote form) and
 * its update time; the row's own fields go into the content text.
 */
public abstract class AbstractBulkCreator<B, M extends SyncableModel>
        implements BulkApiAdapter.LocalCreator<B, M>, BulkApiAdapter.RemoteCreator<B, M> {

    /**
     * The encrypted storage of the app's keys.
     */
    protected final TermiusStorage storage;
    protected final ContentPatcher<Map<String, Object>> patcher;

    protected AbstractBulkCreator(TermiusStorage storage, ContentPatcher<Map<String, Object>> patcher) {
        this.storage = storage;
        this.patcher = patcher;
    }

    @Override
    public B createLocal(M model) {
        return create(model);
    }

    @Override
    public B createRemote(M model) {
        return create(model);
    }

    protected abstract B create(M model);

    /**
     * The content text of the row's fields, encrypted as the bulk merge decrypts it.
     */
    protected String encryptContent(M model, Map<String, Object> content) {
        return encrypt(model.isShared(), patcher.patch(content));
    }

    /**
     * Shared (team) content with the team key (RSA), the rest with the session's key (AES); each
     * passes through unchanged while its encryption is off.
     */
    public static String encrypt(boolean shared, String content) {
        CipherWrapper cipher = shared
                ? new CipherWrapper(new RsaCipher(new CryptoParams()), SessionHolder.getSession().getTeamKey())
                : new CipherWrapper(new AesCipher(new CryptoParams()), SessionHolder.getSession().getRemoteKey());
        return cipher.encrypt(content);
    }
}
