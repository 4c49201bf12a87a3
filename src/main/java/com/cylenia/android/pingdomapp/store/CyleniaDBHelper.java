/*
 * Opens and versions the app's SQLite database through SQLiteOpenHelper, shared as one lazily
 * built instance. First creation builds the modification-date table with its seeded row, then the
 * contact, probe and GcmInfo tables from the Table statements. An upgrade drops only the
 * modification-date and probe tables, rebuilds through onCreate, and then applies per-version
 * steps, so contact rows survive upgrades. It also maps booleans to the 0/1 integers stored in
 * columns.
 */
package com.cylenia.android.pingdomapp.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;


public class CyleniaDBHelper extends SQLiteOpenHelper {

    public static final int PSQL_FALSE = 0;
    public static final int PSQL_TRUE = 1;

    private static CyleniaDBHelper sInstance;

    private static final int DATABASE_VERSION = 8;
    private static final String DATABASE_NAME = "cylenia.db";
    private static final String LOG_TAG = CyleniaDBHelper.class.getSimpleName();
    private static final boolean LOG_ENABLED = false;
    private String databaseName;

    /**
     * Pairs with readers that test for PSQL_TRUE; for example, true is stored as 1 and false as 0.
     */
    public static int getPSQLBoolean(boolean value) {
        if (value) {
            return PSQL_TRUE;
        } else {
            return PSQL_FALSE;
        }
    }

    /**
     * The first caller's application context builds the instance; later calls get that same
     * instance whatever context they pass.
     */
    public static CyleniaDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CyleniaDBHelper(context.getApplicationContext(), DATABASE_NAME, DATABASE_VERSION);
        }
        return sInstance;
    }

    CyleniaDBHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.databaseName = name;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {

        logStartOfDbCreationIfEnabled();

        // If a statement throws, the remaining statements are skipped and the error is only
        // printed, so onCreate still returns normally.
        try {
            database.execSQL(Table.TableModificationDate.STATEMENT_CREATE);
            database.execSQL(Table.TableModificationDate.STATEMENT_INSERT);

            // Needed because onUpgrade calls onCreate without dropping the contact table.
            if (!isTableExistsInDatabase(database, Table.Contact.NAME)) {
                database.execSQL(Table.Contact.STATEMENT_CREATE);
            }

            database.execSQL(Table.Probe.STATEMENT_CREATE);
            database.execSQL(Table.GcmInfo.STATEMENT_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        logEndOfDbCreationIfEnabled();
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        logDbUpdateIfEnabled(oldVersion, newVersion);

        // drop the modification date and probe tables, then re-create
        database.execSQL("DROP TABLE IF EXISTS " + Table.TableModificationDate.NAME);
        database.execSQL("DROP TABLE IF EXISTS " + Table.Probe.NAME);
        // Runs before the version steps below, so those steps see freshly created
        // modification-date and probe tables.
        onCreate(database);

        // v7 upgrade things
        if (oldVersion < 7) {

            if (isTableExistsInDatabase(database, Table.Contact.NAME)) {
                database.execSQL(Table.Contact.UPDATE_TABLE_V7);
                database.execSQL(Table.Contact.UPDATE_EXISTING_CONTACTS_V7);
                database.execSQL(Table.Contact.UPDATE_EXISTING_USERS_V7);
            }

        }

        // v8 upgrade things
        if (newVersion == 8) {
            database.execSQL(Table.GcmInfo.STATEMENT_CREATE);
        }
    }

    private void logStartOfDbCreationIfEnabled() {
        if (LOG_ENABLED) {
            Log.i(LOG_TAG, "Start creating database.");
        }
    }

    private void logEndOfDbCreationIfEnabled() {
        if (LOG_ENABLED) {
            Log.i(LOG_TAG, "End creating database.");
        }
    }

    private void logDbUpdateIfEnabled(int oldVersion, int newVersion) {
        if (LOG_ENABLED) {
            Log.i(LOG_TAG, "Updating database " + databaseName + " from version " + oldVersion + " to " + newVersion);
        }
    }

    /**
     * The name is passed as a bound argument; the result is true when sqlite_master has at least
     * one matching row, and the cursor is closed on both paths.
     */
    public boolean isTableExistsInDatabase(SQLiteDatabase database, String tableName) {
        Cursor cursor = database
                .rawQuery(
                        "select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
                        new String[]{tableName});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

}
