/*
 * Binds the known_hosts table to the shared adapter base and maps not deleted rows to KnownHost
 * objects holding the local id, hostname and public key.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.KnownHostsDBModel;
import com.server.auditor.ssh.client.models.KnownHost;

import java.util.ArrayList;
import java.util.List;

public class KnownHostsDBAdapter extends DbAdapterAbstract<KnownHostsDBModel> {

    public KnownHostsDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.KNOWN_HOSTS);
    }

    @Override
    protected KnownHostsDBModel createItemFromCursor(Cursor cursor) {
        return new KnownHostsDBModel(cursor);
    }

    /**
     * The known hosts screen's list (not deleted).
     */
    public List<KnownHost> getItemsForBaseAdapter() {
        List<KnownHost> items = new ArrayList<>();
        // Rows arrive sorted by local id, as the base orders the query by it, so the list keeps
        // insertion order.
        for (KnownHostsDBModel model : getItemListWhichNotDeleted()) {
            items.add(new KnownHost(model.getIdInDatabase(), model.getHostname(), model.getPublicKey()));
        }
        return items;
    }
}
