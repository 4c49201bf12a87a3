/*
 * Stand-in for CWAC Wakeful's WakefulIntentService (com.commonsware.cwac:wakeful; not on Maven Central):
 * sendWakefulWork takes a partial wake lock and starts the service; the service does the work in
 * doWakefulWork and then lets the lock go.
 */
package com.commonsware.cwac.wakeful;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakefulIntentService extends IntentService {
    private static PowerManager.WakeLock wakeLock;

    public WakefulIntentService(String name) {
        super(name);
    }

    /** One lock for the process; it counts one hold for each piece of work sent. */
    private static synchronized PowerManager.WakeLock wakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    WakefulIntentService.class.getName());
        }
        return wakeLock;
    }

    public static void sendWakefulWork(Context context, Intent intent) {
        wakeLock(context).acquire();
        context.startService(intent);
    }

    protected abstract void doWakefulWork(Intent intent);

    @Override
    protected final void onHandleIntent(Intent intent) {
        try {
            doWakefulWork(intent);
        } finally {
            PowerManager.WakeLock lock = wakeLock(this);
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
