/*
 * Receives a broadcast and hands the context and a retry count taken from its intent to
 * NotificationService.registerOnGcmAndUpdateActiveContacts.
 */
package com.cylenia.android.pingdomapp.service.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationRetryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // If the intent has no EXTRA_RETRIES extra, the retry count passed on is 0.
        NotificationService.registerOnGcmAndUpdateActiveContacts(context,
                intent.getIntExtra(NotificationService.EXTRA_RETRIES, 0));
    }
}
