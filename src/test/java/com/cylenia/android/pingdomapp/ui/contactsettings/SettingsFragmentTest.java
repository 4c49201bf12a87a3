/*
 * Robolectric tests of the Settings screen for a user on the new alerting engine. Before each
 * test, openSettings starts the stub server, logs in, writes the engine, contact 100 and the
 * device id "reg-1" into the shared SettingsManager, and opens Settings from the home menu. The
 * tests click switches and rows, then check both the stored settings and the server's copy of
 * contact 100. Results for activities started for a result, such as the permission request and the
 * file picker, are fed back through answer. answer picks each pending intent by its position in
 * host.unopened.
 */
package com.cylenia.android.pingdomapp.ui.contactsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Session;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.prime.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Settings on the new alerting engine: push switch, vibration/LED, test notification, custom ringtone. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The data is written with single quotes and turned into JSON by the replace. It is public
     * because the contacts and help tests reuse it. Contact 100 is the user's primary contact.
     */
    public static final String DATA = ("{'users': [{'id': 1, 'email': 'ann@example.com', 'password': 'secret', 'alerting_engine': 2,"
            + " 'accounts': {'10': 'owner'}, 'contact_ids': [{'contact_id': 100, 'primary': true}]}],"
            + "'accounts': [{'account_id': 10, 'account_email': 'ann@example.com', 'contacts': ["
            + " {'id': 100, 'name': 'Ann', 'email': 'ann@example.com', 'type': 'User', 'devices': []},"
            + " {'id': 101, 'name': 'Ops desk', 'email': 'ops@example.com', 'type': 'Notification Contact', 'devices': []}]}]}")
            .replace('\'', '"');

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The SettingsManager is one shared instance, and openSettings writes the values every test
     * relies on.
     */
    private final SettingsManager settings = SettingsManager.getInstance();
    private final Host host = new Host();
    private Activity home;

    @Before
    public void openSettings() throws Exception {
        api.start(DATA);
        Session.logIn("ann@example.com", "secret");
        // as the login leaves a user of the new alerting engine
        settings.setAlertingEngine(2, context);
        settings.setNewAlertingContactId(100L, context);
        settings.setGcmDeviceId("reg-1", context);
        home = host.start(new Intent(context, HomeActivity.class));
        home.findViewById(R.id.sliding_menu_settings_cell).performClick();
        host.settle();
    }

    /**
     * Contact 100 is the first entry in account 10's contacts array.
     */
    private String devicesOfContact100() {
        return api.server().account(10).getAsJsonArray("contacts").get(0).getAsJsonObject().get("devices").toString();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        host.settle();
    }

    @Test
    public void pushSwitchAddsAndRemovesTheDeviceAndSwitchesAreStored() {
        // showing the stored state (push on) registers nothing
        assertEquals("[]", devicesOfContact100());
        // Turning push off when no device is registered leaves the server's list untouched.
        click(R.id.activity_settings_notification_switch);
        assertFalse(settings.isPushEnabled(context));
        assertEquals("[]", devicesOfContact100());

        // Turning push back on registers the device id "reg-1" stored in openSettings.
        click(R.id.activity_settings_notification_switch);
        assertTrue(settings.isPushEnabled(context));
        assertTrue(devicesOfContact100().contains("\"deviceID\":\"reg-1\""));

        click(R.id.activity_settings_vibrate_switch);
        click(R.id.activity_settings_led_switch);
        assertFalse(settings.isPushVibrationEnabled(context));
        assertFalse(settings.isPushLedBlinkingEnabled(context));

        // The test row asks for confirmation through a dialog. The notification posted afterwards
        // is read under id 79 once the main looper's clock has been moved on by two seconds.
        click(R.id.activity_settings_test_layout);
        dialog("message_dialog").getView().findViewById(R.id.error_dialog_button).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Notification test = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(79);
        assertEquals(context.getString(R.string.settings_test_notification_message),
                test.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void aTestNotificationDueAfterTheScreenIsLeftIsNotShown() {
        click(R.id.activity_settings_test_layout);
        dialog("message_dialog").getView().findViewById(R.id.error_dialog_button).performClick();
        // Moving to Help before the two seconds are up must keep the delayed test notification
        // from appearing.
        click(R.id.sliding_menu_help_cell);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(79));
    }

    @Test
    public void ringtoneOverTheLimitIsCopiedAfterConfirmationAndStored() throws Exception {
        // the storage permission is asked through HomeActivity; a denial turns the custom ringtone off
        click(R.id.activity_settings_ringtone_switch);
        // Pending intent 0 is the storage permission request, and it is answered with a denial.
        answer(0, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        assertFalse(settings.isCustomPushRingtoneEnabled(context));
        assertEquals(View.GONE, home.findViewById(R.id.activity_settings_ringtone_layout).getVisibility());

        // Once the permission is granted, two more clicks on the switch leave the custom ringtone
        // enabled.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.activity_settings_ringtone_switch);
        click(R.id.activity_settings_ringtone_switch);
        assertTrue(settings.isCustomPushRingtoneEnabled(context));

        // the system picker returns a 6 s sound (the limit is 5 s)
        click(R.id.activity_settings_ringtone_layout);
        // Pending intent 1 is the content picker opened by the ringtone row.
        assertEquals(Intent.ACTION_GET_CONTENT, host.unopened().get(1).getAction());
        File picked = new File(Environment.getExternalStorageDirectory(), "bell.mp3");
        // The file holds 20000 zero bytes, and its 6000 ms duration is faked for the metadata
        // retriever under the file's URI.
        Files.write(picked.toPath(), new byte[20000]);
        Uri uri = Uri.fromFile(picked);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, uri),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "6000");
        answer(1, new Intent().setData(uri));
        // Because the pick is over the limit, nothing is stored until the copy is confirmed.
        assertNull(settings.getPushRingtoneFilePath(context));

        dialog("confirmation").getView().findViewById(R.id.positive_btn).performClick();
        host.settle();
        File copy = new File(settings.getPushRingtoneFilePath(context));
        // The copy keeps the file's name and all 20000 bytes and goes under the app's data folder
        // on external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Android/data/com.cylenia.android.prime/audio/bell.mp3"), copy);
        assertEquals(20000, copy.length());
        assertEquals("bell.mp3", ((TextView) home.findViewById(R.id.activity_settings_ringtone_text)).getText().toString());

        // a bigger sound, cancelled (a tap on the ringtone row) as soon as its copy is confirmed, leaves the ringtone as it was
        File siren = new File(Environment.getExternalStorageDirectory(), "siren.mp3");
        // 20 << 20 is 20,971,520 bytes. Its 3000 ms duration is within the limit, yet the test
        // still confirms a copy for it.
        Files.write(siren.toPath(), new byte[20 << 20]);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, Uri.fromFile(siren)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        click(R.id.activity_settings_ringtone_layout);
        answer(2, new Intent().setData(Uri.fromFile(siren)));
        dialog("confirmation").getView().findViewById(R.id.positive_btn).performClick();
        // The tap on the ringtone row comes straight after the confirmation. Afterwards the stored
        // path, the earlier copy's 20000 bytes and the shown name must all be unchanged.
        click(R.id.activity_settings_ringtone_layout);
        assertEquals(copy.getPath(), settings.getPushRingtoneFilePath(context));
        assertEquals(20000, copy.length());
        assertEquals("bell.mp3", ((TextView) home.findViewById(R.id.activity_settings_ringtone_text)).getText().toString());
    }

    /** The system's answer to the activity the app started for a result (permission dialog, picker). */
    private void answer(int unopened, Intent result) {
        // The result is handed to the home activity as RESULT_OK for that pending intent, and
        // settle then runs the work it triggers.
        shadowOf(home).receiveResult(host.unopened().get(unopened), Activity.RESULT_OK, result);
        host.settle();
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag(tag);
    }
}
