/*
 * Runs version-to-version update steps for the app under the wake lock managed by
 * WakefulIntentService. update() queues the work; doWakefulWork then reads the last version
 * recorded in private preferences and the installed versionCode, and asks PackageUpdaterFactory
 * for an updater for that pair. When the updater finishes without error, the current version is
 * recorded and push registration is refreshed. When it throws PackageUpdateException, an alarm
 * sends PackageUpdateReceiver a retry after a delay that grows with the retry count.
 */
package com.cylenia.android.pingdomapp.update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.cylenia.android.pingdomapp.service.notification.NotificationService;
import com.cylenia.android.pingdomapp.utility.LogUtils;

import java.util.Arrays;

public class PackageUpdateService extends WakefulIntentService {

    /**
     * Intent extra carrying how many failed attempts came before this one; the canonical class
     * name keeps the key unique.
     */
    public static final String EXTRA_RETRIES = PackageUpdateService.class.getCanonicalName() + ".retries";
    private static final String PREFERENCES = "package_update_info";
    private static final String PROPERTY_APP_VERSION = "lastUpdatedAppVersion";

    public PackageUpdateService() {
        super(PackageUpdateService.class.getSimpleName());
    }

    public static void update(Context context, int updateRetries) {
        LogUtils.log("PackageUpdateService.update()");
        Intent i = new Intent(context, PackageUpdateService.class);
        i.putExtra(EXTRA_RETRIES, updateRetries);
        sendWakefulWork(context, i);
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        LogUtils.log("PackageUpdateService.doWakefulWork()");
        SharedPreferences prefs = getPreferences();
        // Integer.MIN_VALUE when no version has been recorded yet.
        int lastUpdatedVersion = getLastUpdatedAppVersion(prefs);
        // Called outside the try block, so a RuntimeException from a missing package escapes this
        // method.
        int currentVersion = getCurrentAppVersion();

        try {
            // Clears any retry alarm still pending, so it cannot fire again once this run is under
            // way.
            cancelPendingUpdate();
            onHandleUpdate(lastUpdatedVersion, currentVersion);
            // Reached only when the updater did not throw, so a failed update is retried from the
            // same old version.
            setLastUpdatedAppVersion(prefs, currentVersion);
            NotificationService.registerOnGcmAndUpdateActiveContacts(this, 0);
        } catch (PackageUpdateException e) {
            LogUtils.log(Arrays.toString(e.getStackTrace()));
            // A first run carries no extra and counts as 0; each failure adds one before
            // rescheduling.
            int updateRetries = intent.getIntExtra(EXTRA_RETRIES, 0);
            updateRetries++;
            scheduleUpdate(updateRetries);
        }
    }

    private void cancelPendingUpdate() {
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            Intent intent = new Intent(this, PackageUpdateReceiver.class);
            // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is
            // created just to be cancelled; matching ignores extras, so a scheduled retry matches
            // whatever its count.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE);
            if (alarmIntent != null) {
                alarmManager.cancel(alarmIntent);
            }
        }
    }

    private void scheduleUpdate(int updateRetries) {
        LogUtils.log("PackageUpdateService.scheduleUpdate(updateTries=" + updateRetries + ")");
        AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            Intent intent = new Intent(this, PackageUpdateReceiver.class);
            intent.putExtra(EXTRA_RETRIES, updateRetries);
            // FLAG_UPDATE_CURRENT swaps the new retry count into an existing matching
            // PendingIntent instead of keeping the old extras.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The factor is the retry count squared: 1 retry gives 1, 2 gives 4, 3 gives 9.
            long expBackOffFactor = (long) Math.pow(updateRetries, 2);
            // 60 * factor * 1000 ms is factor minutes, so retries come after 1, 4 and 9 minutes;
            // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device.
            long triggerAtMillis = SystemClock.elapsedRealtime() + (60 * expBackOffFactor * 1000);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, alarmIntent);
        }
    }

    private void onHandleUpdate(int lastUpdatedAppVersion, int currentAppVersion) throws PackageUpdateException {
        LogUtils.log("PackageUpdateService.onHandleUpdate(from=" + lastUpdatedAppVersion + " to=" + currentAppVersion + ")");
        // A null updater means no steps for this version pair, and the caller still records the
        // current version.
        PackageUpdater pu = PackageUpdaterFactory.getPackageUpdater(this, lastUpdatedAppVersion, currentAppVersion);
        if (pu != null) {
            pu.update(this);
        }
    }

    private int getLastUpdatedAppVersion(SharedPreferences prefs) {
        return prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
    }

    private int getCurrentAppVersion() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void setLastUpdatedAppVersion(SharedPreferences prefs, int newVersion) {
        // commit() writes synchronously, which is fine here because doWakefulWork runs on the
        // service's worker thread.
        prefs.edit().putInt(PROPERTY_APP_VERSION, newVersion).commit();
    }

    private SharedPreferences getPreferences() {
        return getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Checked exception an updater throws to make the service schedule a retry.
     */
    static class PackageUpdateException extends Exception {
        private static final long serialVersionUID = 1L;
    }
}
