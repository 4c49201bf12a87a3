package com.cylenia.android.pingdomapp.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the GCM push messages (com.google.android.c2dm.intent.RECEIVE) and hands their text on
 * to NotificationService, which posts the notification.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
    static final String EXTRA_MESSAGE = "message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra(EXTRA_MESSAGE);
        if (message != null) {
            NotificationService.sendGcmMessage(context, message);
        }
    }
}
