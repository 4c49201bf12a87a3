/*
 * Stand-in for Fabric (io.fabric.sdk.android, Crashlytics 2.x; not on Maven Central), a crash-report
 * service: with() sets nothing up; the stand-in Crashlytics writes to the Android log on its own.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static final Fabric INSTANCE = new Fabric();

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return INSTANCE;
    }
}
