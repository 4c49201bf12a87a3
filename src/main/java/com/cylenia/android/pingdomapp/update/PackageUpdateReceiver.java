/*
 * Broadcast receiver that hands each broadcast to PackageUpdateService.update, passing on the
 * retry count from the intent extra, which defaults to zero when it is absent.
 */
package com.cylenia.android.pingdomapp.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylenia.android.pingdomapp.utility.LogUtils;

public class PackageUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.log("PackageUpdateReceiver.onReceive()");
        PackageUpdateService.update(context, intent.getIntExtra(PackageUpdateService.EXTRA_RETRIES, 0));
    }
}
