package com.cylenia.android.pingdomapp.service.tracking;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TrackingDataSource {
    public static final String TAG = TrackingDataSource.class.getSimpleName();

    TrackingDBHelper dbHelper;

    /**
     * Constructor. Requires initialization with helper class.
     * @param dbHelper Database helper.
     */
    public TrackingDataSource(TrackingDBHelper dbHelper) {
        super();
        this.dbHelper = dbHelper;
    }

    /**
     * Create a new event in the database.
     * @param name
     * @param timeInMillis
     * @param user
     * @param otherInfo
     * @return The created event, or null if the insert failed.
     */
    public TrackingEvent createEvent(String name, Long timeInMillis, String user, String otherInfo) {
        TrackingEvent eventToReturn = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(TrackingDBHelper.TableEvent.COLUMN_NAME, name);
        values.put(TrackingDBHelper.TableEvent.COLUMN_TIME_IN_MILLIS, timeInMillis);
        values.put(TrackingDBHelper.TableEvent.COLUMN_USER, user);
        values.put(TrackingDBHelper.TableEvent.COLUMN_TIME_CREATED, System.currentTimeMillis());
        values.put(TrackingDBHelper.TableEvent.COLUMN_OTHER_INFO, otherInfo);
        long insertId = db.insert(TrackingDBHelper.TableEvent.TABLE_NAME,
                null, values);
        if (insertId != -1) {
            eventToReturn = new TrackingEvent(insertId, name, timeInMillis, user, otherInfo);
        }
        return eventToReturn;
    }

    /**
     * Returns all events from the database.
     * @return All stored events.
     */
    public List<TrackingEvent> getAllEvents() {
        List<TrackingEvent> events = new ArrayList<TrackingEvent>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TrackingDBHelper.TableEvent.TABLE_NAME,
                null, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            TrackingEvent currEvent = eventFromCursor(cursor);
            if (currEvent != null) {
                events.add(currEvent);
            }
            cursor.moveToNext();
        }
        cursor.close();
        return events;
    }

    /**
     * Delete an event.
     * @param e Event to be deleted.
     * @return True if event was deleted, false otherwise.
     */
    public boolean deleteEvent(TrackingEvent e) {
        boolean eventDeleted = false;
        if (e != null && e.getID() != null) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String where = TrackingDBHelper.TableEvent.COLUMN_ID + "=" + e.getID();
            int numOfRowsAffected = db.delete(TrackingDBHelper.TableEvent.TABLE_NAME,
                    where, null);
            if (numOfRowsAffected == 1) {
                eventDeleted = true;
            }
        }
        return eventDeleted;
    }

    /**
     * Delete all events in the database created before the given time.
     * @param timeMillis Time in milliseconds. (Use System.currentTimeMillis() - TIME_TO_REMOVE)
     */
    public void deleteEventsOlderThan(long timeMillis) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = TrackingDBHelper.TableEvent.COLUMN_TIME_CREATED + "<" + timeMillis;
        db.delete(TrackingDBHelper.TableEvent.TABLE_NAME, where, null);
    }

    /**
     * Return a event from a database cursor.
     * @param cursor Cursor.
     * @return Event.
     */
    private TrackingEvent eventFromCursor(Cursor cursor) {
        Long id = null;
        String name = null;
        Long timeInMillis = null;
        String user = null;
        String otherInfo = null;

        int index = cursor.getColumnIndexOrThrow(TrackingDBHelper.TableEvent.COLUMN_ID);
        if (!cursor.isNull(index)) {
            id = cursor.getLong(index);
        }

        index = cursor.getColumnIndexOrThrow(TrackingDBHelper.TableEvent.COLUMN_NAME);
        if (!cursor.isNull(index)) {
            name = cursor.getString(index);
        }

        index = cursor.getColumnIndexOrThrow(TrackingDBHelper.TableEvent.COLUMN_TIME_IN_MILLIS);
        if (!cursor.isNull(index)) {
            timeInMillis = cursor.getLong(index);
        }

        index = cursor.getColumnIndexOrThrow(TrackingDBHelper.TableEvent.COLUMN_USER);
        if (!cursor.isNull(index)) {
            user = cursor.getString(index);
        }

        index = cursor.getColumnIndexOrThrow(TrackingDBHelper.TableEvent.COLUMN_OTHER_INFO);
        if (!cursor.isNull(index)) {
            otherInfo = cursor.getString(index);
        }
        // The constructor throws if the required parameters are null.
        TrackingEvent event = new TrackingEvent(id, name, timeInMillis, user, otherInfo);
        return event;
    }
}
