package com.cylenia.android.prime;

public final class BuildConfig {
    // Pairs of e-mail and password offered on the login screen of debug builds; none in this build.
    public static final String[] DEBUG_CREDENTIALS = null;
}
