/*
 * Collects the SQLite table names, column names, DDL and data-migration statements for the app's
 * local store, with one nested holder class per table. Each holder has a private constructor so
 * that it is never instantiated. ContactStore builds its queries from the Contact names, and the
 * statement strings are SQL text run against the database. In the Contact upgrade to version 7,
 * the ALTER statement must run before the two UPDATE statements, because they write the column it
 * adds.
 */
package com.cylenia.android.pingdomapp.store;

public class Table {

    public static class Contact {

        public static final String NAME = "Contact";

        public static final String COLUMN_ID = "id";
        public static final String COLUMN_ACCOUNT_ID = "accountId";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_EMAIL = "email";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_REGISTERED = "registered";
        public static final String COLUMN_MUTED = "muted";
        public static final String COLUMN_REG_ID = "regId";

        /**
         * IF NOT EXISTS makes a repeated run on an existing database a no-op. Making id the
         * INTEGER PRIMARY KEY is what lets inserts with CONFLICT_IGNORE skip duplicate ids.
         */
        public static final String STATEMENT_CREATE = "CREATE TABLE IF NOT EXISTS "
                + NAME + " (" + COLUMN_ID
                + " INTEGER PRIMARY KEY, " + COLUMN_ACCOUNT_ID
                + " INTEGER, " + COLUMN_NAME + " TEXT, "
                + COLUMN_EMAIL + " TEXT, " + COLUMN_REGISTERED
                + " INTEGER, " + COLUMN_MUTED + " INTEGER, "
                + COLUMN_REG_ID + " TEXT, " + COLUMN_TYPE
                + " TEXT" + ");";

        /**
         * Adds the type column to a table created without it. Existing rows hold NULL in that
         * column until the statements below fill it in.
         */
        public static final String UPDATE_TABLE_V7 = "ALTER TABLE " + NAME + " ADD COLUMN " + COLUMN_TYPE + " TEXT";

        /**
         * Classifies older rows by the end of their name: LIKE '% (u)' matches names ending in a
         * space followed by (u), so a row named 'Jo (u)' gets type User. Rows that match neither
         * pattern keep a NULL type.
         */
        public static final String UPDATE_EXISTING_USERS_V7 = "UPDATE " + NAME + " SET " + COLUMN_TYPE + " = 'User' WHERE " + COLUMN_NAME + " LIKE '% (u)';";
        public static final String UPDATE_EXISTING_CONTACTS_V7 = "UPDATE " + NAME + " SET " + COLUMN_TYPE + " = 'Notification Contact' WHERE " + COLUMN_NAME + " LIKE '% (c)';";

        private Contact() {
        }

    }

    public static class Probe {

        public static final String NAME = "Probe";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_IP = "ip";
        public static final String COLUMN_HOSTNAME = "hostname";
        public static final String COLUMN_ACTIVE = "active";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_CITY = "city";
        public static final String COLUMN_COUNTRY = "country";
        public static final String COLUMN_COUNTRY_ISO_CODE = "countryISOCode";

        /**
         * The active flag is stored as INTEGER, in the same way Contact stores its boolean
         * columns.
         */
        public static final String STATEMENT_CREATE = "CREATE TABLE IF NOT EXISTS " + NAME + " (" + COLUMN_ID + " INTEGER PRIMARY KEY, " + COLUMN_IP
                + " TEXT, " + COLUMN_HOSTNAME + " TEXT, " + COLUMN_ACTIVE + " INTEGER, " + COLUMN_NAME + " TEXT, " + COLUMN_CITY + " TEXT, " + COLUMN_COUNTRY + " TEXT, " + COLUMN_COUNTRY_ISO_CODE+ " TEXT" + ");";

        private Probe() {
        }
    }

    public static class TableModificationDate {
        public static final String NAME = "TableModificationDate";
        public static final String COLUMN_TABLE_NAME = "TableName";
        public static final String COLUMN_MODIFICATION_DATE = "ModificationDate";

        public static final String STATEMENT_CREATE = "CREATE TABLE IF NOT EXISTS "
                + NAME + " (" + COLUMN_TABLE_NAME + " TEXT PRIMARY KEY, "
                + COLUMN_MODIFICATION_DATE + " INTEGER);";
        /**
         * Seeds one row keyed by the Probe table name with modification date 0. Because TableName
         * is the primary key, running this a second time fails with a constraint error.
         */
        public static final String STATEMENT_INSERT = "INSERT INTO " + NAME + " VALUES ('" + Probe.NAME + "',0);";

        private TableModificationDate() {
        }

    }

    public static class GcmInfo {

        /**
         * These constants are package-private, unlike those of the other holders, so they are
         * visible only within this package. accountId is NOT NULL, so an insert without it fails.
         */
        static final String NAME = "GcmInfo";
        static final String COLUMN_ID = "id";
        static final String COLUMN_ACCOUNT_ID = "accountId";
        static final String COLUMN_CONTACT_ID = "contactId";
        static final String COLUMN_USERNAME = "username";
        static final String COLUMN_PASSWORD = "password";
        static final String COLUMN_DEVICE_ID = "deviceId";

        static final String STATEMENT_CREATE = "CREATE TABLE IF NOT EXISTS " + NAME + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY, "
                + COLUMN_ACCOUNT_ID + " INTEGER NOT NULL, "
                + COLUMN_CONTACT_ID + " INTEGER, "
                + COLUMN_USERNAME + " TEXT, "
                + COLUMN_PASSWORD + " TEXT, "
                + COLUMN_DEVICE_ID+ " TEXT "
                + ");";

        private GcmInfo() {
        }

    }

}
