/*
 * Handles push-notification work on a background worker that holds a wake lock: registering the
 * device with Google Cloud Messaging and syncing which contacts get alerts, toggling alerts for
 * one contact, and showing an incoming message as a system notification. Callers use the static
 * helpers, which queue an intent carrying an action and extras; doWakefulWork routes each action
 * to its handler. The handlers read login state, the primary account and credentials from the
 * injected CyleniaClient. A failed registration or sync is not retried inline but scheduled
 * through AlarmManager, whose broadcast goes to NotificationRetryReceiver with the incremented
 * retry count.
 */
package com.cylenia.android.pingdomapp.service.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.model.Account;
import com.cylenia.android.pingdomapp.notif.ContactNotifRegistrar;
import com.cylenia.android.pingdomapp.notif.CyleniaNotifBuilder;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.store.GcmStore;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.pingdomapp.utility.LogUtils;

import java.io.IOException;

import javax.inject.Inject;

public final class NotificationService extends WakefulIntentService {
    /**
     * Filled by the Dagger component in the constructor; the handlers read login state and
     * credentials from it.
     */
    @Inject
    CyleniaClient cyleniaClient;

    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Prefixes built from the canonical class name keep these action and extra keys unique to this
     * class.
     */
    private static String getActionAuthority() {
        return NotificationService.class.getCanonicalName() + ".ACTION";
    }

    private static String getExtraAuthority() {
        return NotificationService.class.getCanonicalName() + ".EXTRA";
    }

    public static final String ACTION_TOGGLE_CONTACT_REGISTRATION =
            getActionAuthority() + ".TOGGLE_CONTACT_REGISTRATION";
    public static final String ACTION_REGISTRATION = getActionAuthority() + ".REGISTRATION";
    public static final String ACTION_MESSAGE = getActionAuthority() + ".MESSAGE";

    public static final String EXTRA_CONTACT_ID =  getExtraAuthority() + ".CONTACT_ID";
    public static final String EXTRA_MESSAGE = getExtraAuthority() + ".MESSAGE";
    public static final String EXTRA_RESULT = getExtraAuthority() + ".RESULT";
    public static final String EXTRA_RETRIES = getExtraAuthority() + ".RETRIES";

    public static final int RESULT_OK = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_AUTHORIZATION_ERROR = 3;

    /**
     * retries is the number of earlier failed attempts and sets the delay of the next retry if
     * this one fails; pass 0 for a first attempt.
     */
    public static void registerOnGcmAndUpdateActiveContacts(Context context, int retries) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction(ACTION_REGISTRATION);
        intent.putExtra(EXTRA_RETRIES, retries);
        sendWakefulWork(context, intent);
    }

    public static void toggleContactRegistration(Context context, long contactId) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction(ACTION_TOGGLE_CONTACT_REGISTRATION);
        intent.putExtra(EXTRA_CONTACT_ID, contactId);
        sendWakefulWork(context, intent);
    }

    public static void sendGcmMessage(Context context, String message) {
        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction(ACTION_MESSAGE);
        intent.putExtra(EXTRA_MESSAGE, message);
        sendWakefulWork(context, intent);
    }

    public NotificationService() {
        super(NotificationService.class.getSimpleName());
        // Injection runs in the constructor so cyleniaClient is set before the framework delivers
        // any intent.
        CyleniaApplication.getDaggerComponent().inject(this);
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        String action = intent.getAction();
        // An intent with any other action is ignored.
        if (ACTION_MESSAGE.equals(action)) {
            onGcmMessage(intent);
        } else if(ACTION_TOGGLE_CONTACT_REGISTRATION.equals(action)) {
            onToggleContactRegistration(intent);
        } else if(ACTION_REGISTRATION.equals(action)) {
            onRegisterAndUpdateActiveContacts(intent);
        }
    }

    private void onToggleContactRegistration(Intent intent) {
        int result = RESULT_OK;
        // A missing contact id arrives as -1 and is passed on to the registrar unchanged.
        long contactId = intent.getLongExtra(EXTRA_CONTACT_ID, -1);
        ContactNotifRegistrar notifRegistrar = new ContactNotifRegistrar();
        try {
            // When no user is logged in nothing is toggled, yet RESULT_OK is still broadcast.
            if(cyleniaClient.isUserLoggedIn()) {
                notifRegistrar.toggleRegister(NotificationService.this,
                        contactId,
                        cyleniaClient.getPrimaryAccount().getId(),
                        cyleniaClient.getUsername(),
                        cyleniaClient.getPassword());
            }
        } catch (ContactNotifRegistrar.ToggleNotifException e) {
            result = RESULT_ERROR;
        }
        // The reply goes out on the same action string so the caller can listen for it; only
        // ToggleNotifException turns the result into RESULT_ERROR.
        Intent i = new Intent(ACTION_TOGGLE_CONTACT_REGISTRATION);
        i.putExtra(EXTRA_RESULT, result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(i);
    }

    private void onRegisterAndUpdateActiveContacts(Intent intent) {
        LogUtils.log("NotificationService.onRegisterAndUpdateActiveContacts()");
        int retries = intent.getIntExtra(EXTRA_RETRIES, 0);

        // Without Google Play Services the method returns quietly and schedules no retry.
        if(isGooglePlayServicesAvailable()) {
            try {
                LogUtils.log("retries: " + retries);
                // The registration id is cached in GcmStore and a new one is requested from GCM
                // only when the cache is empty, so later runs go straight to the contact sync.
                String regId = GcmStore.getRegistrationId(NotificationService.this);
                if (regId.isEmpty()) {
                    LogUtils.log("NotificationService: trying to register for gcm");
                    GoogleCloudMessaging gcm =
                            GoogleCloudMessaging.getInstance(NotificationService.this);
                    regId = gcm.register(SENDER_ID);
                    GcmStore.setRegistrationId(NotificationService.this, regId);
                    LogUtils.log("NotificationService: new gcm reg id " + regId);
                }
                // Contacts are synced with the server only for a logged-in user; otherwise a fresh
                // registration id is just stored.
                if(cyleniaClient.isUserLoggedIn()) {
                    ContactNotifRegistrar notifRegistrar = new ContactNotifRegistrar();
                    notifRegistrar.updateActiveContacts(NotificationService.this,
                            cyleniaClient.getPrimaryAccount().getId(),
                            cyleniaClient.getUsername(),
                            cyleniaClient.getPassword(),
                            regId);
                }
                LogUtils.log("NotificationService.onRegisterAndUpdateActiveContacts() successful");
            } catch (IOException e) {
                LogUtils.log("thrown IOException " +
                        "NotificationService.onRegisterAndUpdateActiveContacts()");
                // Try again later with a delay that grows with each retry
                retries++;
                // For example, a first attempt sent with 0 that fails here schedules retry 1 after
                // one minute.
                scheduleRegisterAndUpdate(retries);
            } catch (ContactNotifRegistrar.UpdateNotifException e) {
                LogUtils.log("thrown UpdateNotifException " +
                        "NotificationService.onRegisterAndUpdateActiveContacts()");
                // Try again later with a delay that grows with each retry
                retries++;
                scheduleRegisterAndUpdate(retries);
            }
        }
    }

    private boolean isGooglePlayServicesAvailable() {
        // Any status other than SUCCESS, including ones the user could resolve by updating, counts
        // as unavailable.
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        return result == ConnectionResult.SUCCESS;
    }

    private void onGcmMessage(Intent intent) {
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        LogUtils.log("GCM Message: " + message);
        // The message is logged in every case but shown only when push is enabled in settings.
        if(SettingsManager.getInstance().isPushEnabled(this)) {
            postNotification(message);
        }
    }

    private void postNotification(String message) {
        Intent notifIntent = new Intent(this, HomeActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing HomeActivity instead of stacking another
        // copy; the extra lets it know it was opened from the notification.
        notifIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifIntent.putExtra("isStartedFromNotification", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                0,
                notifIntent,
                0);
        Notification notification =
                CyleniaNotifBuilder.build(this, message, pendingIntent,
                        getPrimaryAccountEmail() );
        NotificationManager nm =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification uses id 0, so a new message replaces the one already shown instead of
        // adding another.
        if(nm != null)
            nm.notify(0, notification);
    }

    private String getPrimaryAccountEmail() {
        Account account = cyleniaClient.getPrimaryAccount();
        // Falls back to an empty string when there is no primary account or it has no email, so
        // the builder never receives null.
        return account != null && account.getEmail() != null ? account.getEmail() : "";
    }

    private void scheduleRegisterAndUpdate(int retries) {
        LogUtils.log("NotificationService.scheduleRegisterAndUpdate()");
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        if(am != null) {
            Intent intent = new Intent(NotificationService.this,
                    NotificationRetryReceiver.class);
            intent.putExtra(EXTRA_RETRIES, retries);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time with
            // refreshed extras, and AlarmManager cancels an earlier alarm for that PendingIntent,
            // so at most one retry is pending.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(NotificationService.this,
                    0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The delay in minutes is the square of retries: retries 1 waits 1 minute, 2 waits 4,
            // 3 waits 9 and 10 waits 100.
            long expBackOffFactor = (long)Math.pow(retries, 2);
            long triggerAtMillis =
                    SystemClock.elapsedRealtime() + (expBackOffFactor * 60 * 1000);
            // ELAPSED_REALTIME_WAKEUP counts from boot, so wall-clock changes don't shift the
            // retry, and it wakes the device to deliver it.
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtMillis, alarmIntent);
            LogUtils.log("Retry set in: " + expBackOffFactor + " minutes");
        }
    }
}
