/*
 * Checks SettingsManager, a singleton whose values are read and written through a Context. Engine
 * 2 counts as new alerting and engine 1 does not, and clean resets every setting the second test
 * changes back to its default.
 */
package com.cylenia.android.pingdomapp.settings;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SettingsManager settings = SettingsManager.getInstance();

    @Test
    public void onlyTheNewAlertingEngineCountsAsNewAlerting() {
        settings.setAlertingEngine(1, context);
        assertFalse(settings.isNewAlerting(context));
        settings.setAlertingEngine(2, context);
        assertTrue(settings.isNewAlerting(context));
    }

    @Test
    public void cleanRestoresTheDefaults() {
        settings.enablePush(false, context);
        settings.setPushVibrationEnabled(false, context);
        settings.setPushLedBlinkingEnabled(false, context);
        settings.setCustomPushRingtoneEnabled(true, context);
        settings.setPushRingtoneFilePath("/sdcard/tone.mp3", context);
        settings.setGcmDeviceId("device", context);
        settings.setAlertingEngine(2, context);
        settings.setNewAlertingContactId(42L, context);
        settings.setSelectedTimeIntervalInDays(30, context);

        // After clean, push, vibration and LED blinking are on again and the custom ringtone is
        // off. The ringtone path and GCM device id are null, the engine no longer counts as new,
        // the contact id is -1 and the interval is 7 days.
        settings.clean(context);

        assertTrue(settings.isPushEnabled(context));
        assertTrue(settings.isPushVibrationEnabled(context));
        assertTrue(settings.isPushLedBlinkingEnabled(context));
        assertFalse(settings.isCustomPushRingtoneEnabled(context));
        assertNull(settings.getPushRingtoneFilePath(context));
        assertNull(settings.getGcmDeviceId(context));
        assertFalse(settings.isNewAlerting(context));
        assertEquals(-1L, settings.getNewAlertingContactId(context));
        assertEquals(7, settings.getSelectedTimeIntervalInDays(context));
    }
}
