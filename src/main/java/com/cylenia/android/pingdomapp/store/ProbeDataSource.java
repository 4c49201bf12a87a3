/*
 * Caches Probe records in the probe table: insertProbes writes a batch, getProbesWithIDs reads
 * rows back for a set of ids, and deleteAllProbes empties the table. It asks the helper for a
 * database on each call instead of holding one. The active flag goes in and out as the helper's
 * 0/1 values. Every column is read with a NULL check, so a column stored as NULL reaches the Probe
 * builder as null.
 */
package com.cylenia.android.pingdomapp.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.cylenia.android.pingdomapp.model.Probe;
import com.cylenia.android.pingdomapp.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class ProbeDataSource {

    private static final boolean LOG_ENABLED = false;
    private CyleniaDBHelper dbHelper;
    private static final String LOG_TAG = ProbeDataSource.class.getSimpleName();

    public ProbeDataSource(CyleniaDBHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public List<Probe> getProbesWithIDs(List<Long> probeIds) {

        ArrayList<Probe> list = new ArrayList<>();
        // The ids are placed into the SQL text itself, not passed as arguments. Rows come back in
        // whatever order the query yields, not in the order of probeIds, and ids without a row are
        // simply absent.
        String whereClause = Table.Probe.COLUMN_ID + " IN (" + Utility.commaSeparatedString(probeIds) + ")";

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor cursor = db.query(Table.Probe.NAME, null, whereClause, null, null, null, null);

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop does
        // not run and an empty list is returned.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            Probe probe = probeFromCursor(cursor);
            if (probe != null) {
                list.add(probe);
            }
            cursor.moveToNext();
        }

        cursor.close();

        return list;
    }

    public void insertProbes(List<Probe> probes) {

        // Null or empty input returns before any database is opened.
        if (probes == null || probes.size() <= 0) {
            return;
        }

        boolean success = true;
        long result;

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Each probe is a separate insert with no transaction around the loop.
        for (Probe probe : probes) {

            ContentValues values = new ContentValues();

            values.put(Table.Probe.COLUMN_ID, probe.getId());
            values.put(Table.Probe.COLUMN_IP, probe.getIp());
            values.put(Table.Probe.COLUMN_HOSTNAME, probe.getHostname());
            if (probe.isActive()) {
                values.put(Table.Probe.COLUMN_ACTIVE, CyleniaDBHelper.PSQL_TRUE);
            } else {
                values.put(Table.Probe.COLUMN_ACTIVE, CyleniaDBHelper.PSQL_FALSE);
            }
            values.put(Table.Probe.COLUMN_NAME, probe.getName());
            values.put(Table.Probe.COLUMN_CITY, probe.getCity());
            values.put(Table.Probe.COLUMN_COUNTRY, probe.getCountry());
            values.put(Table.Probe.COLUMN_COUNTRY_ISO_CODE, probe.getCountryISOCode());

            result = db.insert(Table.Probe.NAME, null, values);

            // insert returns -1 on failure. The loop stops there: rows inserted earlier stay,
            // later probes are skipped, and the outcome surfaces only in the log, and only when
            // LOG_ENABLED is set.
            if (result == -1) {
                success = false;
                break;
            }

        }

        logInsertProbeResultIfEnabled(success);
    }

    public void deleteAllProbes() {
        // A null where clause deletes every row in the table.
        dbHelper.getWritableDatabase().delete(Table.Probe.NAME, null, null);
    }

    private Probe probeFromCursor(Cursor cursor) {

        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, and that
        // exception leaves getProbesWithIDs without closing its cursor.
        int indexID = cursor.getColumnIndexOrThrow(Table.Probe.COLUMN_ID);
        Long id = cursor.isNull(indexID) ? null : cursor.getLong(indexID);

        int indexIP = cursor.getColumnIndexOrThrow(Table.Probe.COLUMN_IP);
        String ip = cursor.isNull(indexIP) ? null : cursor.getString(indexIP);

        int indexHostname = cursor.getColumnIndexOrThrow(Table.Probe.COLUMN_HOSTNAME);
        String hostname = cursor.isNull(indexHostname) ? null : cursor.getString(indexHostname);

        int indexActive = cursor.getColumnIndexOrThrow(Table.Probe.COLUMN_ACTIVE);
        // NULL maps to null, 1 maps to true, and any other integer, such as 0 or 2, maps to false.
        Boolean active = cursor.isNull(indexActive) ? null : (cursor.getInt(indexActive) == CyleniaDBHelper.PSQL_TRUE) ? true : false;

        int indexName = cursor.getColumnIndexOrThrow(Table.Probe.COLUMN_NAME);
        String name = cursor.isNull(indexName) ? null : cursor.getString(indexName);

        int indexCity = cursor.getColumnIndexOrThrow(Table.Probe.COLUMN_CITY);
        String city = cursor.isNull(indexCity) ? null : cursor.getString(indexCity);

        int indexCountry = cursor.getColumnIndexOrThrow(Table.Probe.COLUMN_COUNTRY);
        String country = cursor.isNull(indexCountry) ? null : cursor.getString(indexCountry);

        int indexCountryISOCode = cursor.getColumnIndexOrThrow(Table.Probe.COLUMN_COUNTRY_ISO_CODE);
        String countryISOCode = cursor.isNull(indexCountryISOCode) ? null : cursor.getString(indexCountryISOCode);

        Probe probe = new Probe.Builder().id(id)
                .ip(ip)
                .hostname(hostname)
                .active(active)
                .name(name)
                .city(city)
                .country(country)
                .countryISOCode(countryISOCode)
                .build();

        return probe;
    }

    private void logInsertProbeResultIfEnabled(boolean success) {
        if (LOG_ENABLED) {
            Log.i(LOG_TAG, "Insert probes operation " + (success ? "succeeded" : "failed"));
        }
    }
}
