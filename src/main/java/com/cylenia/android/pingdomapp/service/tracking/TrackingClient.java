/*
 * Gathers app usage data in two ways. The instance method record packs an event name, the current
 * user id, optional extra text and a timestamp into an Intent and starts TrackingService with it.
 * The static setPage and sendEvent instead send screen views and events straight to the
 * application's analytics tracker. One shared instance, built lazily by getInstance, holds the
 * user id that record attaches; it starts as the device's ANDROID_ID and can be replaced with
 * setUser.
 */
package com.cylenia.android.pingdomapp.service.tracking;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.gms.analytics.HitBuilders;
import com.cylenia.android.pingdomapp.CyleniaApplication;

public class TrackingClient {

    // Events
    final static public String EVENT_LOGIN                       = "Log In";
    final static public String EVENT_LOGOUT                      = "Log Out";

    // Screen events
    final static public String EVENT_ENTER_LOGIN_SCREEN                = "Enter LogIn Screen";
    final static public String EVENT_ENTER_LANDING_SCREEN              = "Enter Landing Screen";
    final static public String EVENT_ENTER_CHECKS_SCREEN               = "Enter Checks Screen";
    final static public String EVENT_ENTER_OUTAGES_SCREEN              = "Enter Outages Screen";
    final static public String EVENT_ENTER_CHECK_DETAILS_SCREEN        = "Enter Check Details Screen";
    final static public String EVENT_ENTER_RESET_PASSWORD_SCREEN       = "Enter Reset Password Screen";
    final static public String EVENT_ENTER_SIGNUP_SCREEN               = "Enter SignUp Screen";
    final static public String EVENT_ENTER_HELP_SCREEN                 = "Enter Help Screen";
    final static public String EVENT_ENTER_SETTINGS_SCREEN             = "Enter Settings Screen";
    final static public String EVENT_ENTER_CONTACTS_SCREEN             = "Enter Contacts Screen";
    final static public String EVENT_ENTER_OUTAGE_TIMELINE_SCREEN      = "Enter Outage Timeline Screen";
    final static public String EVENT_ENTER_CONTENT_VIEWER_SCREEN       = "Enter Content Viewer Screen";
    final static public String EVENT_ENTER_ROOT_CAUSE_ANALYSIS_SCREEN = "Enter Root Cause Analysis Screen";

    // Page names
    final static public String PAGE_WELCOME = "welcome";
    final static public String PAGE_LOGIN = "login";
    final static public String PAGE_RESETPASSWORD = "reset-password";
    final static public String PAGE_SIGNUP = "sign-up";
    final static public String PAGE_LANDING = "landing-page";
    final static public String PAGE_CHECKS_LIST = "checks-list";
    final static public String PAGE_MENU = "menu";
    final static public String PAGE_HELPANDSUPPORT = "help-and-support";
    final static public String PAGE_WHATS_NEW = "whats-new";
    final static public String PAGE_TOS = "tos";
    final static public String PAGE_SETTINGS = "settings";
    final static public String PAGE_NOTIFICATION_CONTACT = "notification-contact";
    final static public String PAGE_CHECKS_DETAILS_HTTP = "check-detail-http";
    final static public String PAGE_CHECKS_DETAILS_TMS = "checks-detail-tms";
    final static public String PAGE_CHECKS_ERROR_DETAILS_TMS = "check-error-detail-tms";
    final static public String PAGE_GET_IN_TOUCH = "get-in-touch";
    final static public String PAGE_OUTAGES_LIST = "outages-list";
    final static public String PAGE_OUTAGES_DETAILS = "outage-details";
    final static public String PAGE_RECEIVEDCONTENT = "received-content-details";
    final static public String PAGE_ROOTCAUSEANALYSIS = "root-cause-analysis";

    /**
     * Stays null until the first getInstance call creates the shared instance.
     */
    private static TrackingClient sInstance = null;

    /**
     * User id added as the user extra on each recorded Intent; while it is null, record leaves
     * that extra out.
     */
    private String mUser;

    /**
     * Private constructor.
     */
    private TrackingClient() {
    }

    /**
     * Singleton access method.
     *
     * @param context Context.
     * @return TrackingClient instance.
     */
    public static TrackingClient getInstance(Context context) {
        // Only the first call builds the instance and reads the default user, so the context of
        // later calls is ignored and a user set by setUser is not overwritten.
        if (sInstance == null) {
            sInstance = new TrackingClient();
            sInstance.setDefaultUser(context);
        }

        return sInstance;
    }

    /**
     * Hand an event to the tracking service for storing and delivery.
     *
     * @param context Context.
     * @param eventName Event name.
     * @param otherInfo Other info.
     */
    public void record(Context context, String eventName, String otherInfo) {
        // Arguments are checked before the Intent is built, so a null context or a null or empty
        // event name throws and no service is started; otherInfo may be null and is then simply
        // not added.
        if (null == context) {
            throw new NullPointerException("Context is null.");
        }
        if (null == eventName) {
            throw new NullPointerException("Event name is null.");
        } else if (eventName.length() == 0) {
            throw new IllegalArgumentException("Event name is empty string.");
        }
        // The explicit Intent targets TrackingService, and the action tells it to record; all
        // event data travels as extras.
        final Intent intent = new Intent(context, TrackingService.class);
        intent.setAction(TrackingService.ACTION_RECORD_EVENT);
        if (null != eventName) {
            intent.putExtra(TrackingService.EXTRA_EVENT_NAME, eventName);
        }
        if (null != mUser) {
            intent.putExtra(TrackingService.EXTRA_EVENT_USER, mUser);
        }
        if (null != otherInfo) {
            intent.putExtra(TrackingService.EXTRA_OTHER_INFO, otherInfo);
        }
        // The time is taken at the moment of the call, in milliseconds since the epoch, not when
        // the service later handles the Intent.
        intent.putExtra(TrackingService.EXTRA_EVENT_TIME_IN_MILLIS, System.currentTimeMillis());
        // startService returns without waiting for the service, so record cannot report whether
        // the event was stored or delivered.
        context.startService(intent);
    }

    public String getUser() {
        return mUser;
    }

    /**
     * Replaces the id attached by later record calls; passing null makes record omit the user
     * extra.
     */
    public void setUser(String userId) {
        this.mUser = userId;
    }

    /**
     * Reads the device's ANDROID_ID from secure settings and falls back to the fixed text
     * no_user_id when that lookup yields null, so mUser is never null right after this call.
     */
    public void setDefaultUser(Context context) {
        this.mUser = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (null == this.mUser) {
            this.mUser = "no_user_id";
        }
    }

    /**
     * Send a screen view to the analytics tracker.
     * @param pageName Page name.
     */
    public static void setPage(String pageName) {
        // The screen name is set on the shared tracker before the app view hit is built, so that
        // hit is reported under pageName.
        CyleniaApplication.getTracker().setScreenName(pageName);
        CyleniaApplication.getTracker().send(new HitBuilders.AppViewBuilder().build());
    }

    /**
     * Send an event to the analytics tracker.
     * @param category Event category.
     * @param action Event action.
     * @param label Event label.
     */
    public static void sendEvent(String category,String action,String label) {

        // Builds and sends one event hit per call; unlike record, it bypasses TrackingService and
        // does not use the stored user id.
        CyleniaApplication.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());

    }
}
