/*
 * Ties DbAdapterAbstract to the DBHelper.PF_RULES table and turns each cursor row into a
 * RuleDBModel through its one override. All queries and writes are inherited from the base class.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.RuleDBModel;

public class PFRulesDBAdapter extends DbAdapterAbstract<RuleDBModel> {

    public PFRulesDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.PF_RULES);
    }

    @Override
    protected RuleDBModel createItemFromCursor(Cursor cursor) {
        return new RuleDBModel(cursor);
    }
}
