/*
 * Stand-in for Google Play services' GoogleCloudMessaging (play-services-gcm; Google Maven only), a push
 * service that can't run here: register() makes a registration id from this app's package and the sender ids.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        return context.getPackageName() + ":" + TextUtils.join(",", senderIds);
    }
}
