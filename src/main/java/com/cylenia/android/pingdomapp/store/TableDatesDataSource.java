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
        long modificationDate = -1;
        String[] columns = {"ModificationDate"};
        String selection = "TableName='Probe'";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("TableModificationDate", columns, selection, null, null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                int columnIndex = c.getColumnIndexOrThrow("ModificationDate");

                if (!c.isNull(columnIndex)) {
                    modificationDate = c.getLong(columnIndex);
                }
            }
            c.close();
        }

        return modificationDate;
    }

    public void setProbeTableModificationDate(long probeModificationDate) {
        if (probeModificationDate > 0) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues updateValues = new ContentValues();
            updateValues.put("ModificationDate", probeModificationDate);

            String selection = "TableName='Probe'";

            boolean update = db.update("TableModificationDate", updateValues, selection, null) == 1;
            logChangeOfProbeTableModificationDateIfEnabled(update);
        }
    }

    private void logChangeOfProbeTableModificationDateIfEnabled(boolean update) {
    }
}
