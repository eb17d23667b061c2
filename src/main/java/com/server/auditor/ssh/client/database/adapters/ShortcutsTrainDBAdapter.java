/*
 * Adapter for the shortcuts-train table. Besides turning cursor rows into ShortcutsTrainDBModel
 * objects, it queries the content resolver directly for the smallest train_order among not deleted
 * rows.
 */
package com.server.auditor.ssh.client.database.adapters;

import android.content.ContentResolver;
import android.database.Cursor;

import com.server.auditor.ssh.client.database.DBHelper;
import com.server.auditor.ssh.client.database.models.ShortcutsTrainDBModel;

public class ShortcutsTrainDBAdapter extends DbAdapterAbstract<ShortcutsTrainDBModel> {

    public ShortcutsTrainDBAdapter(ContentResolver contentResolver) {
        super(contentResolver, DBHelper.SHORTCUTS_TRAIN);
    }

    @Override
    protected ShortcutsTrainDBModel createItemFromCursor(Cursor cursor) {
        return new ShortcutsTrainDBModel(cursor);
    }

    /**
     * The lowest order among not deleted shortcuts, or 0 when there are none.
     */
    public double getMinOrder() {
        // The projection is an SQL aggregate, so the answer is one column read at index 0. A null
        // cursor from the resolver also yields 0, and the finally block closes the cursor on every
        // path past the null check.
        Cursor cursor = contentResolver.query(uri, new String[]{"MIN(train_order)"}, NOT_DELETED, null, null);
        if (cursor == null) {
            return 0;
        }
        try {
            return cursor.moveToFirst() ? cursor.getDouble(0) : 0;
        } finally {
            cursor.close();
        }
    }
}
