/*
 * Stores and reads the probe table's last modification date as one row of the modification-date
 * table, found by the probe table's name. Both methods open the database through the shared helper
 * on each call and build the same row selection from that name. The getter returns -1 as a marker
 * when nothing is stored, while the setter only updates an existing row and never inserts one.
 */
package com.cylenia.android.pingdomapp.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class TableDatesDataSource {
    private final static String LOG_TAG = TableDatesDataSource.class.getSimpleName();
    private final static boolean LOG_ENABLED = false;
    private CyleniaDBHelper dbHelper;

    public TableDatesDataSource(CyleniaDBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public long getProbeTableModificationDate() {
        // -1 is returned when the cursor is null, the query finds no row, or the stored column is
        // SQL NULL.
        long modificationDate = -1;
        String[] columns = {Table.TableModificationDate.COLUMN_MODIFICATION_DATE};
        String selection = Table.TableModificationDate.COLUMN_TABLE_NAME + "='" + Table.Probe.NAME + "'";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query(Table.TableModificationDate.NAME, columns, selection, null, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndexOrThrow(Table.TableModificationDate.COLUMN_MODIFICATION_DATE);

                if (!c.isNull(columnIndex)) {
                    modificationDate = c.getLong(columnIndex);
                }
            }
            c.close();
        }

        return modificationDate;
    }

    public void setProbeTableModificationDate(long probeModificationDate) {
        // Zero and negative dates are ignored, so the getter's -1 marker is never written back
        // through this method.
        if (probeModificationDate > 0) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues updateValues = new ContentValues();
            updateValues.put(Table.TableModificationDate.COLUMN_MODIFICATION_DATE, probeModificationDate);

            String selection = Table.TableModificationDate.COLUMN_TABLE_NAME + "='" + Table.Probe.NAME + "'";

            // update() changes nothing when the probe table's row is missing, so the row is never
            // created here; the flag is true only when exactly one row changed.
            boolean update = db.update(Table.TableModificationDate.NAME, updateValues, selection, null) == 1;
            logChangeOfProbeTableModificationDateIfEnabled(update);
        }
    }

    private void logChangeOfProbeTableModificationDateIfEnabled(boolean update) {
    }
}
