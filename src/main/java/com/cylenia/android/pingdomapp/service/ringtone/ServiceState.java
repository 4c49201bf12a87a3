package com.cylenia.android.pingdomapp.service.ringtone;

/**
 * Represents various service states. Can be used for determining whether any task is running now.
 */
public enum ServiceState {
    IDLE, STARTED, RUNNING, CANCELED
}
