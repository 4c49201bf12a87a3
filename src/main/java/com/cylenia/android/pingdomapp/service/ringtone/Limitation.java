package com.cylenia.android.pingdomapp.service.ringtone;

/**
 * Represents various limitations.
 */
public enum Limitation {
    SIZE,
    DURATION
}
