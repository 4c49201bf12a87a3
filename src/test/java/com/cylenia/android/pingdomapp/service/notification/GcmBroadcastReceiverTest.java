/*
 * Tests push handling with the local API server loaded with SettingsFragmentTest's data and a user
 * logged in before each test. push sends a GCM RECEIVE broadcast, lets Host run the receiver and
 * any service it starts, and returns notification 0 from the shadow NotificationManager, or null
 * if none was posted. The second test stops the server so GCM registration fails. It then fires
 * the retry alarm by hand after restarting the server and expects the device id to reach the
 * account's contacts.
 */
package com.cylenia.android.pingdomapp.service.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.store.ContactRecord;
import com.cylenia.android.pingdomapp.store.ContactStore;
import com.cylenia.android.pingdomapp.store.CyleniaDBHelper;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Session;
import com.cylenia.android.pingdomapp.ui.contactsettings.SettingsFragmentTest;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** GCM push messages: received, turned into a notification that opens HomeActivity; a failed registration is retried. */
@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    private final NotificationManager notificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void logIn() throws Exception {
        api.start(SettingsFragmentTest.DATA);
        Session.logIn("ann@example.com", "secret");
    }

    /**
     * Only id 0 is read; each push in the first test is looked up there.
     */
    private Notification push(String message) {
        context.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message));
        host.settle();
        return shadowOf(notificationManager).getNotification(0);
    }

    @Test
    public void downMessageBecomesANotificationThatOpensHomeUnlessPushIsOff() throws Exception {
        // Under the default engine, the text after "CyleniaAlert DOWN: " becomes the body, the
        // title is Cylenia, the summary is the logged-in email, and no vibration pattern is set.
        Notification down = push("CyleniaAlert DOWN: Shop front is down");
        assertEquals("Cylenia", down.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Shop front is down", down.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("ann@example.com", down.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        assertNull(down.vibrate);

        // Sending the content intent starts HomeActivity, which Host opens on settle with
        // isStartedFromNotification set to true.
        down.contentIntent.send();
        Activity opened = host.settle();
        assertTrue(opened instanceof HomeActivity);
        assertTrue(opened.getIntent().getBooleanExtra("isStartedFromNotification", false));

        // the new engine adds the vibration (on by default)
        SettingsManager.getInstance().setAlertingEngine(2, context);
        // This message has no "CyleniaAlert" prefix, the format used under engine 2, and it must
        // still produce a notification.
        assertNotNull(push("FAILING alert: Checkout").vibrate);

        // Cancelling first keeps an earlier notification from showing up in the null check below.
        notificationManager.cancelAll();
        SettingsManager.getInstance().enablePush(false, context);
        // With push disabled, an incoming message posts no notification.
        assertNull(push("CyleniaAlert UP: Shop front is up"));
    }

    @Test
    public void failedRegistrationIsRetriedByTheAlarm() throws Exception {
        // Stores one contact carrying the device id "old-id" so the registration has an active
        // contact to update.
        new ContactStore(CyleniaDBHelper.getInstance(context)).replaceAll(Collections.singletonList(
                new ContactRecord(101, 10, "Ops desk", "ops@example.com", true, false, "old-id", "Notification Contact")));
        // With the server stopped, the first registration attempt fails, which must leave a retry
        // alarm scheduled.
        api.server().stop();
        NotificationService.registerOnGcmAndUpdateActiveContacts(context, 1);
        host.settle();

        api.start(SettingsFragmentTest.DATA);
        // The server is started again with the same data before the next scheduled alarm's
        // PendingIntent is sent by hand to run the retry.
        shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        host.settle();
        // The contact at index 1 of account 10 must now hold the app's device id.
        assertTrue(api.server().account(10).getAsJsonArray("contacts").get(1).toString()
                .contains("\"deviceID\":\"com.cylenia.android.prime:YOUR_GCM_SENDER_ID\""));
    }
}
