/*
 * Turns alert messages into Android notifications, and also builds a test notification. build()
 * trims the message, classifies it by its leading prefix, strips that prefix to get the shown text
 * and picks a large icon from the type. Sound, vibration and LED come from SettingsManager when
 * new alerting is on; otherwise only the default sound is used. buildTestNotification makes the
 * same choices from a flag bitmask. Both share the ringtone-file lookup and the LED timings read
 * from platform resources, with fallbacks.
 */
package com.cylenia.android.pingdomapp.notif;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.IntDef;
import android.support.v4.app.NotificationCompat;

import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.utility.ColorUtils;
import com.cylenia.android.prime.R;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.apache.commons.lang3.StringUtils;

public class CyleniaNotifBuilder {

    /**
     * Prefixes are matched case-sensitively and include the trailing space; their lengths are also
     * used to cut the prefix off the shown text.
     */
    private final static String CHECK_UP_NOTIF_TYPE_PREFIX = "CyleniaAlert UP: ";

    private final static String CHECK_DOWN_NOTIF_TYPE_PREFIX = "CyleniaAlert DOWN: ";

    private final static String SUCCESSFUL_NOTIF_TYPE_PREFIX = "SUCCESSFUL alert: ";

    private final static String FAILING_NOTIF_TYPE_PREFIX = "FAILING alert: ";

    private final static String CRITICAL_NOTIF_TYPE_PREFIX = "CyleniaAlert CRITICAL: ";

    /**
     * Internal type codes that link findNotificationType, extractContentText and findLargeIcon;
     * CRITICAL has no case of its own in findLargeIcon, so it gets the regular icon.
     */
    private final static int REGULAR_NOTIF_TYPE = 0;

    private final static int CHECK_UP_NOTIF_TYPE = 1;

    private final static int CHECK_DOWN_NOTIF_TYPE = 2;

    private final static int SUCCESSFUL_NOTIF_TYPE = 3;

    private final static int FAILING_NOTIF_TYPE = 4;

    private final static int CRITICAL_NOTIF_TYPE = 5;

    /**
     * Distinct bits so callers can OR them together; for example 0x01 | 0x02 = 0x03 asks for both
     * the custom ringtone and vibration.
     */
    public static final int FLAG_CUSTOM_RINGTONE_ENABLED = 0x01;

    public static final int FLAG_VIBRATION_ENABLED = 0x02;

    public static final int FLAG_LED_ENABLED = 0x04;

    @IntDef(flag = true, value = { FLAG_CUSTOM_RINGTONE_ENABLED,
            FLAG_VIBRATION_ENABLED, FLAG_LED_ENABLED })
    @Retention(RetentionPolicy.SOURCE)
    public @interface TestNotificationFlags {
    }

    /**
     * Fallback LED timings in milliseconds, used when the platform has no matching config integer:
     * 1000 on and 9000 off gives a one-second flash every ten seconds.
     */
    private static final int LED_ON_DEFAULT_VALUE = 1000;
    private static final int LED_OFF_DEFAULT_VALUE = 9000;

    public static Notification buildTestNotification(Context ctx,
            @TestNotificationFlags int flags, String primaryAccountEmail) {
        String contentText = ctx.getString(R.string.settings_test_notification_message);

        Notification notification = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

        builder.setContentTitle(ctx.getResources().getString(R.string.notif_content_title_default));
        builder.setSmallIcon(R.drawable.status_bar_notification_icon_regular);
        builder.setLargeIcon(findLargeIcon(ctx, REGULAR_NOTIF_TYPE, null));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setContentText(contentText);

        int defaults = 0;

        File pushRingtoneFile = getRingtoneFileIfCan(ctx);
        // The custom sound needs both the flag and an existing ringtone file from settings; in
        // every other case the default sound is added, so the test notification is never silent.
        if ((flags & FLAG_CUSTOM_RINGTONE_ENABLED) != 0 && pushRingtoneFile != null) {
            builder.setSound(Uri.fromFile(pushRingtoneFile));
        } else {
            defaults |= Notification.DEFAULT_SOUND;
        }

        if ((flags & FLAG_VIBRATION_ENABLED) != 0) {
            // Android reads this as alternating wait and vibrate times starting with a wait: three
            // 500 ms pulses, each after a 1000 ms pause.
            builder.setVibrate(new long[] { 1000, 500, 1000, 500, 1000, 500 });
        }

        if ((flags & FLAG_LED_ENABLED) != 0) {
            int onTime = getNotificationLedOnTime(ctx);
            int offTime = getNotificationLedOffTime(ctx);
            builder.setLights(
                    ColorUtils.getColor(ctx,
                            R.color.cylenia_yellow),
                    onTime, offTime);
        }

        // if defaults != 0, the default sound is used
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }

        // The expanded view shows the full text, and the summary line shows the account email.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(contentText);
        bigTextStyle.setSummaryText(primaryAccountEmail);
        builder.setStyle(bigTextStyle);

        notification = builder.build();
        return notification;
    }

    /**
     * Returns null when the custom ringtone is disabled, no path is stored, or the file no longer
     * exists; callers then fall back to the default sound.
     */
    private static File getRingtoneFileIfCan(Context ctx) {
        File result = null;
        if (SettingsManager.getInstance().isCustomPushRingtoneEnabled(ctx)) {
            String filePath = SettingsManager.getInstance().getPushRingtoneFilePath(ctx);
            if (filePath != null) {
                File file = new File(filePath);
                if (file.exists()) {
                    result = file;
                }
            }
        }
        return result;
    }

    private static int getNotificationLedOnTime(Context ctx) {
        return getIntegerFromSystemResources(ctx, "config_defaultNotificationLedOn", LED_ON_DEFAULT_VALUE);
    }

    private static int getNotificationLedOffTime(Context ctx) {
        return getIntegerFromSystemResources(ctx, "config_defaultNotificationLedOff", LED_OFF_DEFAULT_VALUE);
    }

    /**
     * Looks up a framework integer by name in the "android" package; getIdentifier returns 0 when
     * no such resource exists, and then the default is kept. A found id is read through the app's
     * Resources, which include the framework resources.
     */
    private static int getIntegerFromSystemResources(Context ctx, String key, int defaultValue) {
        int result = defaultValue;
        int key_resource_id = Resources.getSystem().getIdentifier(key, "integer", "android");
        if (key_resource_id != 0) {
            result = ctx.getResources().getInteger(key_resource_id);
        }
        return result;
    }

    /**
     * message may be null; contentIntent is what runs when the user taps the notification.
     */
    public static Notification build(Context ctx, String message, PendingIntent contentIntent,
            String primaryAccountEmail) {

        String trimmedMessage = trimMessageAndDefaultToEmptyIfNeeded(message);

        int notifType = findNotificationType(trimmedMessage);
        String contentText = extractContentText(notifType, trimmedMessage);

        Notification notification = null;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);

        builder.setContentTitle(ctx.getResources().getString(R.string.notif_content_title_default));
        builder.setAutoCancel(true);
        builder.setContentText(contentText);
        builder.setSmallIcon(findSmallIconId(notifType, trimmedMessage));
        builder.setLargeIcon(findLargeIcon(ctx, notifType, trimmedMessage));
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(contentIntent);

        int defaults = 0;

        // With new alerting off, the vibration and LED settings are ignored and only the default
        // sound is applied.
        boolean newAlertingEnabled = SettingsManager.getInstance().isNewAlerting(ctx);
        if (newAlertingEnabled) {
            File pushRingtoneFile = getRingtoneFileIfCan(ctx);
            if (pushRingtoneFile != null) {
                builder.setSound(Uri.fromFile(pushRingtoneFile));
            } else {
                defaults |= Notification.DEFAULT_SOUND;
            }

            boolean vibrationEnabled = SettingsManager.getInstance().isPushVibrationEnabled(ctx);
            if (vibrationEnabled) {
                builder.setVibrate(new long[] { 1000, 500, 1000, 500, 1000, 500 });
            }

            boolean ledBlinkingEnabled = SettingsManager.getInstance().isPushLedBlinkingEnabled(ctx);
            if (ledBlinkingEnabled) {
                int onTime = getNotificationLedOnTime(ctx);
                int offTime = getNotificationLedOffTime(ctx);
                builder.setLights(ColorUtils.getColor(ctx,R.color.cylenia_yellow), onTime, offTime);
            }
        } else {
            // Plain assignment instead of OR, because defaults is still 0 on this branch.
            defaults = Notification.DEFAULT_SOUND;
        }

        // if defaults != 0, the default sound is used
        if (defaults != 0) {
            builder.setDefaults(defaults);
        }

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(contentText);
        bigTextStyle.setSummaryText(primaryAccountEmail);
        builder.setStyle(bigTextStyle);

        notification = builder.build();
        return notification;
    }

    private static String trimMessageAndDefaultToEmptyIfNeeded(String message) {
        // Turns null into an empty string, so later startsWith and substring calls never see null.
        // Trimming also removes leading spaces, so " CyleniaAlert UP: x" still matches. Note that
        // a bare "CyleniaAlert UP: " trims to "CyleniaAlert UP:", which no longer matches and is
        // shown unchanged as regular text.
        return StringUtils.defaultString(message, "").trim();
    }

    /**
     * The first prefix that matches wins; for example "CyleniaAlert DOWN: api" gives
     * CHECK_DOWN_NOTIF_TYPE, and anything unmatched, including "", gives REGULAR_NOTIF_TYPE.
     */
    private static int findNotificationType(String message) {
        if (message.startsWith(CHECK_UP_NOTIF_TYPE_PREFIX)) {
            return CHECK_UP_NOTIF_TYPE;
        } else if (message.startsWith(CHECK_DOWN_NOTIF_TYPE_PREFIX)) {
            return CHECK_DOWN_NOTIF_TYPE;
        } else if (message.startsWith(SUCCESSFUL_NOTIF_TYPE_PREFIX)) {
            return SUCCESSFUL_NOTIF_TYPE;
        } else if (message.startsWith(FAILING_NOTIF_TYPE_PREFIX)) {
            return FAILING_NOTIF_TYPE;
        } else if (message.startsWith(CRITICAL_NOTIF_TYPE_PREFIX)) {
            return CRITICAL_NOTIF_TYPE;
        } else {
            return REGULAR_NOTIF_TYPE;
        }
    }

    /**
     * Each substring is in range because a type other than regular is only returned when plainText
     * starts with that exact prefix; for example "FAILING alert: Web" gives "Web". Any leading
     * spaces after the prefix are kept.
     */
    private static String extractContentText(int notifType, String plainText) {
        String contentText = "";
        switch (notifType) {
        case CHECK_UP_NOTIF_TYPE:
            contentText = plainText.substring(CHECK_UP_NOTIF_TYPE_PREFIX.length());
            break;

        case CHECK_DOWN_NOTIF_TYPE:
            contentText = plainText.substring(CHECK_DOWN_NOTIF_TYPE_PREFIX.length());
            break;

        case SUCCESSFUL_NOTIF_TYPE:
            contentText = plainText.substring(SUCCESSFUL_NOTIF_TYPE_PREFIX.length());
            break;

        case FAILING_NOTIF_TYPE:
            contentText = plainText.substring(FAILING_NOTIF_TYPE_PREFIX.length());
            break;

        case CRITICAL_NOTIF_TYPE:
            contentText = plainText.substring(CRITICAL_NOTIF_TYPE_PREFIX.length());
            break;

        default:
            contentText = plainText;
        }
        return contentText;
    }

    /**
     * Returns the regular status-bar icon whatever the type or text.
     */
    private static int findSmallIconId(int notifType, String fullText) {
        return R.drawable.status_bar_notification_icon_regular;
    }

    /**
     * UP and SUCCESSFUL share the up image and DOWN and FAILING share the down image; REGULAR,
     * CRITICAL and any unknown code get the regular image. fullText is not read, so the null
     * passed by buildTestNotification does no harm.
     */
    private static Bitmap findLargeIcon(Context ctx, int notifType, String fullText) {
        int largeIconResourceId = R.drawable.notification_icon_large_regular;
        switch (notifType) {
        case CHECK_UP_NOTIF_TYPE:
            largeIconResourceId = R.drawable.notification_icon_large_up;
            break;

        case CHECK_DOWN_NOTIF_TYPE:
            largeIconResourceId = R.drawable.notification_icon_large_down;
            break;

        case SUCCESSFUL_NOTIF_TYPE:
            largeIconResourceId = R.drawable.notification_icon_large_up;
            break;

        case FAILING_NOTIF_TYPE:
            largeIconResourceId = R.drawable.notification_icon_large_down;
            break;

        default:
            largeIconResourceId = R.drawable.notification_icon_large_regular;
            break;
        }
        // Decodes a new Bitmap from the resource on every call; none is cached.
        return BitmapFactory.decodeResource(ctx.getResources(), largeIconResourceId);
    }
}
