/*
 * Builds a new JSONObject of platform, device name, OS release and app version on each call;
 * failures are printed, not thrown.
 */
package com.cylenia.android.pingdomapp.service.tracking.kissmetrics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cylenia.android.pingdomapp.utility.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The properties sent with a tracking event: facts of the device and the app.
 */
public class UserProperties {

    public static JSONObject defaultProperties(Context context) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("Platform", "Android");
            properties.put("Device", Utility.getDeviceName());
            properties.put("OS Version", Build.VERSION.RELEASE);
            // Put last, so if the package lookup throws, the three earlier properties are still
            // returned, without "App Version".
            properties.put("App Version", context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return properties;
    }
}
