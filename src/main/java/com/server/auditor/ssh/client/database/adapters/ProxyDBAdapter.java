/*
 * Ties DbAdapterAbstract to the DBHelper.PROXIES table and turns each cursor row into a
 * ProxyDBModel through its single override. All other operations are inherited from the base
 * class.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.ProxyDBModel;

public class ProxyDBAdapter extends DbAdapterAbstract<ProxyDBModel> {

    public ProxyDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.PROXIES);
    }

    @Override
    protected ProxyDBModel createItemFromCursor(Cursor cursor) {
        return new ProxyDBModel(cursor);
    }
}
