/*
 * Defines and opens the local SQLite database that holds tracking events, a single Event table in
 * tracking.db at version 1. onCreate builds the table on first open, and onUpgrade drops it and
 * builds it again, so rows stored before a version change are lost.
 */
package com.cylenia.android.pingdomapp.service.tracking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TrackingDBHelper extends SQLiteOpenHelper {

    private static final String LOG_TAG = TrackingDBHelper.class.getSimpleName();
    private static final boolean LOG_ENABLED = false;

    /**
     * Holds the table and column names shared by code that reads and writes events; the private
     * constructor keeps it from being instantiated.
     */
    public static class TableEvent {
        public final static String TABLE_NAME = "Event";

        public final static String COLUMN_ID = "_id";
        public final static String COLUMN_NAME = "name";
        public final static String COLUMN_TIME_IN_MILLIS = "time";
        public final static String COLUMN_USER = "user";
        public final static String COLUMN_TIME_CREATED = "time_created";
        public final static String COLUMN_OTHER_INFO = "other_info";

        private TableEvent() {
        }
    }

    private static final String DATABASE_NAME = "tracking.db";
    /**
     * Raising this number makes the framework call onUpgrade on an existing database, which
     * empties the Event table.
     */
    private static final int DATABASE_VERSION = 1;

    // Default one, needs to match the current version.
    public TrackingDBHelper(Context context) {
        this(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public TrackingDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * AUTOINCREMENT keeps ids of deleted rows from being reused; name and time_created must be
     * set, while time, user and other_info may be null.
     */
    private static final String TABLE_EVENT_CREATE =
            "CREATE TABLE " + TableEvent.TABLE_NAME + "(" + TableEvent.COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + TableEvent.COLUMN_NAME + " TEXT NOT NULL, "
            + TableEvent.COLUMN_TIME_IN_MILLIS + " INTEGER, "
            + TableEvent.COLUMN_USER + " TEXT, "
            + TableEvent.COLUMN_TIME_CREATED + " INTEGER NOT NULL, "
            + TableEvent.COLUMN_OTHER_INFO + " TEXT"
            + ");";

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(TABLE_EVENT_CREATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop the table and re-create it.
        db.execSQL("DROP TABLE IF EXISTS " + TableEvent.TABLE_NAME);
        onCreate(db);
    }
}
