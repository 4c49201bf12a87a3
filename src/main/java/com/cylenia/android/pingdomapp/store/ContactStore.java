/*
 * Reads and writes rows of the Contact table through the database helper passed to the
 * constructor. Writes go through replaceAll, which swaps the whole table inside one transaction,
 * or through update, which changes only the flag and registration id columns of one row. Reads
 * turn rows into ContactRecord objects through createRecordFromCursor: one record by id, every
 * record of an account, or an account's records filtered by both flags.
 */
package com.cylenia.android.pingdomapp.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ContactStore {

    private CyleniaDBHelper mDbHelper;

    /**
     * Thrown by retrieve(long) when no row has the requested id. It is a non-static inner class,
     * so an instance can only be created with an enclosing ContactStore.
     */
    public class RetrieveContactRecordException extends Exception {

        private static final long serialVersionUID = 1L;

    }

    public ContactStore(CyleniaDBHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    /**
     * Deletes every contact row of all accounts, then inserts the given list, all in one
     * transaction. If anything throws before setTransactionSuccessful, endTransaction rolls back
     * and the old rows remain. An empty list leaves the table empty.
     */
    public void replaceAll(List<ContactRecord> recordList) {
        SQLiteDatabase database = mDbHelper.getWritableDatabase();
        database.beginTransaction();

        try {
            database.delete(Table.Contact.NAME, null, null);
            insert(recordList, database);

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    private void insert(List<ContactRecord> recordList, SQLiteDatabase database) {
        for (ContactRecord record : recordList) {
            insert(database, record);
        }
    }

    /**
     * CONFLICT_IGNORE skips a row whose id is already present instead of failing. For example, if
     * replaceAll gets a list with two records that both have id 5, only the first is stored.
     */
    void insert(SQLiteDatabase database, ContactRecord record) {
        ContentValues values = createInsertContentValues(record);
        database.insertWithOnConflict(Table.Contact.NAME, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private ContentValues createInsertContentValues(ContactRecord record) {

        ContentValues values = new ContentValues();
        values.put(Table.Contact.COLUMN_ID, record.getId());
        values.put(Table.Contact.COLUMN_ACCOUNT_ID, record.getAccountId());
        values.put(Table.Contact.COLUMN_NAME, record.getName());
        values.put(Table.Contact.COLUMN_EMAIL, record.getEmail());
        values.put(Table.Contact.COLUMN_REGISTERED, record.isRegistered());
        values.put(Table.Contact.COLUMN_MUTED, record.isMuted());
        values.put(Table.Contact.COLUMN_REG_ID, record.getRegId());
        values.put(Table.Contact.COLUMN_TYPE, record.getType());

        return values;
    }

    /**
     * Changes only the registered, muted and registration id columns of the row with this id, and
     * name, email, type and account id stay as they were. If no row has the id, nothing changes
     * and no error is raised. A null registrationId is stored as an empty string.
     */
    public void update(long id, boolean isRegistered, boolean isMuted, String registrationId) {

        SQLiteDatabase database = mDbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Table.Contact.COLUMN_REGISTERED, isRegistered);
        values.put(Table.Contact.COLUMN_MUTED, isMuted);
        values.put(Table.Contact.COLUMN_REG_ID, StringUtils.defaultString(registrationId, ""));

        String whereClause = Table.Contact.COLUMN_ID + "=" + id;

        database.update(Table.Contact.NAME, values, whereClause, null);
    }

    /**
     * The id column is the primary key, so the query yields at most one row. When it yields none,
     * the cursor is closed before the exception is thrown.
     */
    public ContactRecord retrieve(long contactId) throws RetrieveContactRecordException {

        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        Cursor c = database.query(Table.Contact.NAME, null, Table.Contact.COLUMN_ID+"="+contactId, null, null, null, null);
        boolean contactExists = c.moveToFirst();

        if (!contactExists){
            c.close();
            throw new RetrieveContactRecordException();
        }

        ContactRecord record = createRecordFromCursor(c);
        c.close();
        return record;
    }

    /**
     * Returns an empty list, not null, when the account has no contacts.
     */
    public List<ContactRecord> retrieveAll(long accountId) {

        List<ContactRecord> recordList = new ArrayList<ContactRecord>();

        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        Cursor c = database.query(Table.Contact.NAME, null, Table.Contact.COLUMN_ACCOUNT_ID + "=" + accountId, null, null, null, null);

        while (c.moveToNext()) {
            recordList.add(createRecordFromCursor(c));
        }

        c.close();

        return recordList;
    }
    /**
     * Both flags are compared in SQL using the helper's boolean literal. For example, isRegistered
     * true with isMuted false returns only that account's registered, unmuted contacts.
     */
    public List<ContactRecord> retrieve(long accountId, boolean isRegistered, boolean isMuted) {

        List<ContactRecord> recordList = new ArrayList<ContactRecord>();

        SQLiteDatabase database = mDbHelper.getReadableDatabase();
        Cursor c = database.query(Table.Contact.NAME, null,
                               Table.Contact.COLUMN_ACCOUNT_ID + "=" + accountId
                        + " AND " + Table.Contact.COLUMN_REGISTERED +"="+ CyleniaDBHelper.getPSQLBoolean(isRegistered)
                        + " AND " + Table.Contact.COLUMN_MUTED +"="+ CyleniaDBHelper.getPSQLBoolean(isMuted), null, null, null, null);

        while (c.moveToNext()) {
            recordList.add(createRecordFromCursor(c));
        }

        c.close();

        return recordList;
    }

    /**
     * Reads the current row by column name, so column order does not matter, and
     * getColumnIndexOrThrow throws IllegalArgumentException if a column is absent. A flag is true
     * only when its stored integer equals the helper's PSQL_TRUE, and any other value yields
     * false.
     */
    private ContactRecord createRecordFromCursor(Cursor c) {

        int ci = c.getColumnIndexOrThrow(Table.Contact.COLUMN_ID);
        long id = c.getLong(ci);

        ci = c.getColumnIndexOrThrow(Table.Contact.COLUMN_ACCOUNT_ID);
        long accountId = c.getLong(ci);

        ci = c.getColumnIndexOrThrow(Table.Contact.COLUMN_NAME);

        String name = c.getString(ci);

        ci = c.getColumnIndexOrThrow(Table.Contact.COLUMN_EMAIL);
        String email = c.getString(ci);

        ci = c.getColumnIndexOrThrow(Table.Contact.COLUMN_REGISTERED);
        boolean isRegistered;
        if (c.getInt(ci) == CyleniaDBHelper.PSQL_TRUE) {
            isRegistered = true;
        } else {
            isRegistered = false;
        }

        ci = c.getColumnIndexOrThrow(Table.Contact.COLUMN_MUTED);
        boolean isMuted = c.getInt(ci) == CyleniaDBHelper.PSQL_TRUE;

        ci = c.getColumnIndexOrThrow(Table.Contact.COLUMN_REG_ID);
        String regId = c.getString(ci);

        ci = c.getColumnIndexOrThrow(Table.Contact.COLUMN_TYPE);
        String type = c.getString(ci);

        ContactRecord contact = new ContactRecord(id, accountId, name, email, isRegistered, isMuted, regId, type);

        return contact;
    }
}
