/*
 * Inserts, deletes and reads rows of the GcmInfo table, mapping each row field by field to a
 * GcmInfo object. The store takes a writable database from the helper once, at construction, and
 * uses it for every call. SQLite assigns the row id on insert, and it is copied back onto the
 * object, so that id is what remove later expects.
 */
package com.cylenia.android.pingdomapp.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylenia.android.pingdomapp.model.GcmInfo;

import java.util.ArrayList;
import java.util.List;

public class GcmInfoStore {

    private SQLiteDatabase db;

    /**
     * Bound with the row id as its single argument, so remove deletes at most the row with that
     * id.
     */
    private static final String SELECT_BY_ID = Table.GcmInfo.COLUMN_ID + "=?";

    public GcmInfoStore(CyleniaDBHelper dbHelper) {
        this.db = dbHelper.getWritableDatabase();
    }

    public void insert(GcmInfo data){
        // insertOrThrow throws SQLException on failure instead of returning -1, so setId is
        // reached only with the new row id.
        long id = db.insertOrThrow(Table.GcmInfo.NAME, null, createContentValues(data));
        data.setId(id);
    }

    private ContentValues createContentValues(GcmInfo data) {
        ContentValues cv = new ContentValues();
        cv.put(Table.GcmInfo.COLUMN_ACCOUNT_ID, data.getAccountId());
        cv.put(Table.GcmInfo.COLUMN_CONTACT_ID, data.getContactId());
        cv.put(Table.GcmInfo.COLUMN_USERNAME, data.getUsername());
        cv.put(Table.GcmInfo.COLUMN_PASSWORD, data.getPassword());
        cv.put(Table.GcmInfo.COLUMN_DEVICE_ID, data.getDeviceId());
        return cv;
    }

    /**
     * An id with no matching row deletes nothing and raises no error.
     */
    public void remove(long id){
        String[] whereArgs = {String.valueOf(id)};
        db.delete(Table.GcmInfo.NAME, SELECT_BY_ID, whereArgs);
    }

    public List<GcmInfo> getAll() {
        return getAllWhere(null, null);
    }

    /**
     * A null clause and null args select every row. An empty list comes back when the cursor is
     * null, has no rows, or lacks any expected column; every cursor that was opened is closed
     * before returning.
     */
    private List<GcmInfo> getAllWhere(String whereClause, String[] whereArgs) {
        List<GcmInfo> result = new ArrayList<>();
        Cursor c = db.query(Table.GcmInfo.NAME, null, whereClause, whereArgs, null, null, null);

        if (c == null)
            return result;

        if (c.getCount() == 0) {
            c.close();
            return result;
        }

        int idIndex;
        int accountIdIndex;
        int contactIdIndex;
        int usernameIndex;
        int passwordIndex;
        int deviceIdIndex;
        try {
            idIndex = c.getColumnIndexOrThrow(Table.GcmInfo.COLUMN_ID);
            accountIdIndex = c.getColumnIndexOrThrow(Table.GcmInfo.COLUMN_ACCOUNT_ID);
            contactIdIndex = c.getColumnIndexOrThrow(Table.GcmInfo.COLUMN_CONTACT_ID);
            usernameIndex = c.getColumnIndexOrThrow(Table.GcmInfo.COLUMN_USERNAME);
            passwordIndex = c.getColumnIndexOrThrow(Table.GcmInfo.COLUMN_PASSWORD);
            deviceIdIndex = c.getColumnIndexOrThrow(Table.GcmInfo.COLUMN_DEVICE_ID);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            c.close();
            return result;
        }

        while (c.moveToNext()) {
            GcmInfo data = new GcmInfo();
            data.setId(c.getLong(idIndex));
            data.setAccountId(c.getLong(accountIdIndex));
            data.setUsername(c.getString(usernameIndex));
            data.setPassword(c.getString(passwordIndex));
            data.setDeviceId(c.getString(deviceIdIndex));
            // The contact id column can be NULL; then setContactId is skipped and the object keeps
            // whatever default GcmInfo gives it.
            if (!c.isNull(contactIdIndex))
                data.setContactId(c.getLong(contactIdIndex));
            result.add(data);
        }

        c.close();
        return result;
    }

}
