package com.cylenia.android.pingdomapp.service.ringtone;

import android.net.Uri;
import android.support.annotation.FloatRange;

import java.util.Set;

/**
 * Ringtone copy operation is performed asynchronously. To get operation result invoke
 * {@link RingtoneCopyService#subscribe} and implement listener.
 */
public interface OnRingtoneCopyStateChangeListener {
    /**
     * Notifies that operation has failed.
     *
     * @param uri operation task URI.
     * @param error operation error. Determines the reason of failure.
     * @param reachedLimitations might contain reached file limitation(s) if
     * error is {@link TaskError#FILE_LIMITATION_REACHED}.
     */
    void onCopyFailed(Uri uri, TaskError error, Set<Limitation> reachedLimitations);

    /**
     * Notifies that copy operation was finished successfully.
     *
     * @param uri operation task URI.
     */
    void onCopyFinished(Uri uri);

    /**
     * Notifies that progress has changed.
     *
     * @param progress float from 0.0f to 1.0f than represents the progress value.
     */
    void onCopyProgressChanged(@FloatRange(from = 0, to = 1) float progress);
}
