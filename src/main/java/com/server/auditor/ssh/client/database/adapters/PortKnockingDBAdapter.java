/*
 * Ties DbAdapterAbstract to the DBHelper.PORT_KNOCKINGS table, and its only override builds a
 * PortKnockingDBModel from each cursor row. All other behaviour comes from the base class.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.PortKnockingDBModel;

public class PortKnockingDBAdapter extends DbAdapterAbstract<PortKnockingDBModel> {

    public PortKnockingDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.PORT_KNOCKINGS);
    }

    @Override
    protected PortKnockingDBModel createItemFromCursor(Cursor cursor) {
        return new PortKnockingDBModel(cursor);
    }
}
