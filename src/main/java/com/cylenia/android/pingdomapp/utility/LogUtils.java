package com.cylenia.android.pingdomapp.utility;

import android.util.Log;

public class LogUtils {
    private static final boolean LOG_ENABLED = true;   // Set to false to disable all logging

    public static void log(String message) {
        if(LOG_ENABLED) {
            Log.i("Cylenia", message);
        }
    }
}
