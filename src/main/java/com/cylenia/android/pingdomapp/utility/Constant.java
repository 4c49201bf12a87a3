package com.cylenia.android.pingdomapp.utility;

import android.util.Log;

// Constant values for the application
public class Constant {
    public static final boolean DEBUG = false;
    public static final int TRACKING_LOG_LEVEL = Log.DEBUG;
}
