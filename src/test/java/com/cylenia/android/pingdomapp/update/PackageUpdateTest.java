/*
 * Robolectric tests of what the app does when its package is replaced. The
 * ACTION_MY_PACKAGE_REPLACED broadcast starts an update, checked against a fake API server from
 * ApiServerRule and two shared-preference files: one holds the last version the update finished
 * for, the other the contact id kept by older versions. From version 6 the update is expected to
 * register the device for that old contact on the server and in the ContactStore, drop the old
 * setting and record version 267. A failed try is expected to leave the version alone and schedule
 * a retry alarm. A separate test opens a hand-made version-6 database through CyleniaDBHelper and
 * checks that its contact gets a type.
 */
package com.cylenia.android.pingdomapp.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.cylenia.android.pingdomapp.store.ContactStore;
import com.cylenia.android.pingdomapp.store.CyleniaDBHelper;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Session;
import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class PackageUpdateTest {

    /**
     * The registration id the update is expected to store for contact 502, both on the server and
     * in the local store.
     */
    private static final String REG_ID = "com.cylenia.android.prime:YOUR_GCM_SENDER_ID";

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    private final SharedPreferences versions = context.getSharedPreferences("package_update_info", 0);
    private final SharedPreferences oldSetting = context.getSharedPreferences("notification.contact", 0);

    /**
     * Seeds the server with one user who owns account 10, which has a User contact 501 and a
     * Notification Contact 502. It then logs in and writes the given last version and the old
     * contact id 502. It returns the server's own user object, so a test can change the password
     * the server checks.
     */
    private JsonObject startLoggedIn(int lastVersion) throws Exception {
        // Single quotes keep the JSON readable inside a Java string; replace turns them into the
        // double quotes JSON needs.
        api.start(("{'users': [{'id': 1, 'email': 'ann@example.com', 'password': 'secret', 'accounts': {'10': 'owner'}}],"
                + "'accounts': [{'account_id': 10, 'contacts': [{'id': 501, 'name': 'Ann', 'type': 'User'},"
                + " {'id': 502, 'name': 'Ops', 'type': 'Notification Contact'}]}]}").replace('\'', '"'));
        Session.logIn("ann@example.com", "secret");
        versions.edit().putInt("lastUpdatedAppVersion", lastVersion).commit();
        oldSetting.edit().putInt("contactId", 502).commit();
        return api.server().userByEmail("ann@example.com");
    }

    private void packageReplaced() {
        context.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // The assertions after each call assume the work started by the broadcast has finished
        // once settle returns.
        host.settle();
    }

    @Test
    public void updateFromVersion6AfterAFailedTryMigratesTheOldContactSettingAndReRegisters() throws Exception {
        JsonObject user = startLoggedIn(6);
        // The server now holds a different password than the session logged in with, so the first
        // try is expected to fail.
        user.addProperty("password", "changed");
        packageReplaced();
        // A failed try must not advance the version, or the migration would never run again.
        assertEquals(6, versions.getInt("lastUpdatedAppVersion", 0));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
        // The retry alarm's intent carries the retry count, 1 after the first failure.
        assertEquals(1, shadowOf(retry.operation).getSavedIntent().getIntExtra(PackageUpdateService.EXTRA_RETRIES, 0));

        user.addProperty("password", "secret");
        // Sending the alarm's PendingIntent directly runs the retry without waiting for the alarm
        // time.
        retry.operation.send();
        host.settle();
        // Index 1 is contact 502, the second of the seeded contacts.
        JsonObject ops = api.server().account(10).getAsJsonArray("contacts").get(1).getAsJsonObject();
        assertEquals(REG_ID, ops.getAsJsonArray("devices").get(0).getAsJsonObject().get("deviceID").getAsString());
        ContactStore store = new ContactStore(CyleniaDBHelper.getInstance(context));
        assertEquals(REG_ID, store.retrieve(502).getRegId());
        // Only the contact named by the old setting is registered, not the user's own contact 501.
        assertFalse(store.retrieve(501).isRegistered());
        assertFalse(oldSetting.contains("contactId"));
        assertEquals(267, versions.getInt("lastUpdatedAppVersion", 0));
    }

    @Test
    public void updateFromTheCurrentVersionDoesNothing() throws Exception {
        startLoggedIn(267);
        // Taking the request count before the broadcast lets the test prove the update made no
        // server calls at all.
        int requests = api.server().requests().size();
        packageReplaced();
        assertEquals(requests, api.server().requests().size());
        assertTrue(new ContactStore(CyleniaDBHelper.getInstance(context)).retrieveAll(10).isEmpty());
        // The old setting stays because no migration ran.
        assertEquals(502, oldSetting.getInt("contactId", -1));
    }

    @Test
    public void contactsOfAVersion6DatabaseGetTheirTypes() throws Exception {
        File file = context.getDatabasePath("cylenia.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The version-6 Contact table has no type column.
        old.execSQL("CREATE TABLE Contact (id INTEGER PRIMARY KEY, accountId INTEGER, name TEXT, email TEXT,"
                + " registered INTEGER, muted INTEGER, regId TEXT)");
        old.execSQL("INSERT INTO Contact VALUES (502, 10, 'Ops (c)', '', 0, 0, '')");
        old.setVersion(6);
        old.close();
        // Opening the database through the helper is expected to upgrade it and give row 502 the
        // type Notification Contact.
        assertEquals("Notification Contact", new ContactStore(CyleniaDBHelper.getInstance(context)).retrieve(502).getType());
    }
}
