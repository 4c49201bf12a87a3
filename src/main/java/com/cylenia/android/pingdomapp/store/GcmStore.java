/*
 * Saves and reads this device's GCM registration id in its own private preferences file, kept
 * apart from the settings file, so SettingsManager.clean() does not erase it. Reads return the
 * empty string, not null, when no id has been stored, and the write goes through apply().
 */
package com.cylenia.android.pingdomapp.store;

import android.content.Context;
import android.content.SharedPreferences;

// The GCM registration id of this device, kept in shared preferences.
public class GcmStore {

    private static final String PREFS_NAME = "gcm";
    private static final String PREFS_KEY_REGISTRATION_ID = "registration_id";

    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PREFS_KEY_REGISTRATION_ID, "");
    }

    public static void setRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit().putString(PREFS_KEY_REGISTRATION_ID, registrationId).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
