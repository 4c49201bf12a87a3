/*
 * Persists the user's push, alerting, chart-interval and onboarding choices as key-value pairs in
 * one private SharedPreferences file. The single instance holds no fields of its own: every getter
 * and setter opens the file through the context it is given. Setters use apply(), which updates
 * the in-memory copy at once and writes to disk in the background, so a read straight after a
 * write already sees the new value. Each getter supplies its own default for a key that was never
 * written.
 */
package com.cylenia.android.pingdomapp.settings;

import android.content.Context;
import android.content.SharedPreferences;

// The user's app settings, kept in shared preferences.
public class SettingsManager {

    private static final String PREFS_NAME = "settings";

    private static final String KEY_PUSH_ENABLED = "push_enabled";
    private static final String KEY_PUSH_VIBRATION_ENABLED = "push_vibration_enabled";
    private static final String KEY_PUSH_LED_BLINKING_ENABLED = "push_led_blinking_enabled";
    private static final String KEY_CUSTOM_PUSH_RINGTONE_ENABLED = "custom_push_ringtone_enabled";
    private static final String KEY_PUSH_RINGTONE_FILE_PATH = "push_ringtone_file_path";
    private static final String KEY_GCM_DEVICE_ID = "gcm_device_id";
    private static final String KEY_ALERTING_ENGINE = "alerting_engine";
    private static final String KEY_NEW_ALERTING_CONTACT_ID = "new_alerting_contact_id";
    private static final String KEY_SELECTED_TIME_INTERVAL_IN_DAYS = "selected_time_interval_in_days";
    private static final String KEY_ONBOARDING_FINISHED = "onboarding_finished";

    // Alerting engine of the users whose notification contact gets the pushes (GET /api/2.0/users)
    private static final int NEW_ALERTING_ENGINE = 2;
    /**
     * Returned by getNewAlertingContactId when no contact id has been stored, so callers test for
     * -1 rather than null.
     */
    private static final long NO_CONTACT_ID = -1;
    private static final int DEFAULT_TIME_INTERVAL_IN_DAYS = 7;

    /**
     * Created on first use by getInstance; the synchronized method keeps two threads from each
     * building an instance.
     */
    private static SettingsManager sInstance;

    public static synchronized SettingsManager getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsManager();
        }
        return sInstance;
    }

    private SettingsManager() {
    }

    /**
     * Removes every key in the settings file, so all getters fall back to their defaults, e.g.
     * onboarding reads as unfinished again; the separate gcm file of GcmStore is untouched.
     */
    public void clean(Context context) {
        getPreferences(context).edit().clear().apply();
    }

    public void finishOnboarding(Context context) {
        getPreferences(context).edit().putBoolean(KEY_ONBOARDING_FINISHED, true).apply();
    }

    public boolean isOnboardingFinished(Context context) {
        return getPreferences(context).getBoolean(KEY_ONBOARDING_FINISHED, false);
    }

    /**
     * Push, vibration and LED blinking read as on until the user turns them off; the custom
     * ringtone reads as off.
     */
    public boolean isPushEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_PUSH_ENABLED, true);
    }

    public void enablePush(boolean enabled, Context context) {
        getPreferences(context).edit().putBoolean(KEY_PUSH_ENABLED, enabled).apply();
    }

    public boolean isPushVibrationEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_PUSH_VIBRATION_ENABLED, true);
    }

    public void setPushVibrationEnabled(boolean enabled, Context context) {
        getPreferences(context).edit().putBoolean(KEY_PUSH_VIBRATION_ENABLED, enabled).apply();
    }

    public boolean isPushLedBlinkingEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_PUSH_LED_BLINKING_ENABLED, true);
    }

    public void setPushLedBlinkingEnabled(boolean enabled, Context context) {
        getPreferences(context).edit().putBoolean(KEY_PUSH_LED_BLINKING_ENABLED, enabled).apply();
    }

    public boolean isCustomPushRingtoneEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_CUSTOM_PUSH_RINGTONE_ENABLED, false);
    }

    public void setCustomPushRingtoneEnabled(boolean enabled, Context context) {
        getPreferences(context).edit().putBoolean(KEY_CUSTOM_PUSH_RINGTONE_ENABLED, enabled).apply();
    }

    public String getPushRingtoneFilePath(Context context) {
        return getPreferences(context).getString(KEY_PUSH_RINGTONE_FILE_PATH, null);
    }

    public void setPushRingtoneFilePath(String filePath, Context context) {
        getPreferences(context).edit().putString(KEY_PUSH_RINGTONE_FILE_PATH, filePath).apply();
    }

    public String getGcmDeviceId(Context context) {
        return getPreferences(context).getString(KEY_GCM_DEVICE_ID, null);
    }

    public void setGcmDeviceId(String deviceId, Context context) {
        getPreferences(context).edit().putString(KEY_GCM_DEVICE_ID, deviceId).apply();
    }

    /**
     * An unset engine reads as 0, so this is false until setAlertingEngine has stored the value 2.
     */
    public boolean isNewAlerting(Context context) {
        return getPreferences(context).getInt(KEY_ALERTING_ENGINE, 0) == NEW_ALERTING_ENGINE;
    }

    /**
     * The Integer is unboxed for putInt, so alertingEngine must not be null; the same holds for
     * contactId in setNewAlertingContactId.
     */
    public void setAlertingEngine(Integer alertingEngine, Context context) {
        getPreferences(context).edit().putInt(KEY_ALERTING_ENGINE, alertingEngine).apply();
    }

    public long getNewAlertingContactId(Context context) {
        return getPreferences(context).getLong(KEY_NEW_ALERTING_CONTACT_ID, NO_CONTACT_ID);
    }

    public void setNewAlertingContactId(Long contactId, Context context) {
        getPreferences(context).edit().putLong(KEY_NEW_ALERTING_CONTACT_ID, contactId).apply();
    }

    /**
     * Falls back to 7 days when no interval has been chosen.
     */
    public int getSelectedTimeIntervalInDays(Context context) {
        return getPreferences(context).getInt(KEY_SELECTED_TIME_INTERVAL_IN_DAYS, DEFAULT_TIME_INTERVAL_IN_DAYS);
    }

    public void setSelectedTimeIntervalInDays(int days, Context context) {
        getPreferences(context).edit().putInt(KEY_SELECTED_TIME_INTERVAL_IN_DAYS, days).apply();
    }

    /**
     * getSharedPreferences returns the same shared instance for the same name within the process,
     * so calling it on every access costs no extra disk read after the first.
     */
    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
