/*
 * Immutable snapshot of one copy task, replaced by RingtoneCopyService on each progress step,
 * success or failure; the constructor used decides which kind it is.
 */
package com.cylenia.android.pingdomapp.service.ringtone;

import android.net.Uri;

import java.util.Set;

/**
 * Represents task operation states:
 * <ol>
 * <li> Operation processing state
 * <li> Operation finished successfully state
 * <li> Operation failed state
 * </ol>
 */
public class TaskState {
    /**
     * finished and failed are never both true: the progress constructor sets failed false and the
     * failure constructor sets finished false.
     */
    public final boolean finished;
    public final boolean failed;

    public final float progress;
    public final Uri uri;

    /**
     * Both are null unless the failure constructor was used.
     */
    public final TaskError error;
    public final Set<Limitation> reachedLimitations;

    TaskState(boolean finished, float progress, Uri uri) {
        this.finished = finished;
        this.progress = progress;
        this.uri = uri;

        this.failed = false;
        this.error = null;
        this.reachedLimitations = null;
    }

    TaskState(Uri uri, TaskError error, Set<Limitation> reachedLimitations) {
        this.finished = false;
        this.progress = 0f;
        this.uri = uri;

        this.failed = true;
        this.error = error;
        this.reachedLimitations = reachedLimitations;
    }
}
