package com.cylenia.android.pingdomapp.service.ringtone;

/**
 * Errors that may be received if copy operation has failed.
 */
public enum TaskError {
    GENERAL_ERROR,
    FAILED_TO_RESOLVE_CONTENT,
    FAILED_TO_ACCESS_TO_EXTERNAL_STORAGE,
    GENERAL_INPUT_OUTPUT_ERROR,
    FILE_LIMITATION_REACHED
}
