/*
 * Copies an audio file named by a content URI into the app's audio directory on one background
 * thread, checks its size and duration against limits, and on success saves the new path as the
 * push ringtone setting. Clients bind, take the instance from ServiceBinder, subscribe listeners
 * and then call copyFileToDataDir. The task moves IDLE to STARTED to RUNNING and back to IDLE, or
 * through CANCELED to IDLE, with transitions made under the shared lock while both the worker and
 * the caller's thread read the state. Results reach listeners through the Handler, and the service
 * stops itself once it is unbound, started and idle.
 */
package com.cylenia.android.pingdomapp.service.ringtone;

import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.utility.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static com.cylenia.android.pingdomapp.service.ringtone.ServiceState.CANCELED;
import static com.cylenia.android.pingdomapp.service.ringtone.ServiceState.IDLE;
import static com.cylenia.android.pingdomapp.service.ringtone.ServiceState.RUNNING;
import static com.cylenia.android.pingdomapp.service.ringtone.ServiceState.STARTED;

/**
 * Copies a file referenced by a content URI into the application's audio directory
 * and stores it as the push notification ringtone.
 */
public class RingtoneCopyService extends Service {
    //region Private constants
    private static final String TAG = RingtoneCopyService.class.getSimpleName();
    /**
     * 1048576 bytes is 1 MiB; only a file strictly larger than this reaches the SIZE limit.
     */
    private static final long MAX_FILE_SIZE = 1048576L;
    /**
     * 5 seconds gives 5000 ms, compared with the duration metadata, which is also in milliseconds.
     */
    private static final long MAX_FILE_DURATION = TimeUnit.SECONDS.toMillis(5);
    //endregion

    private final Object lock = new Object();
    /**
     * Built when the service object is constructed, so posted callbacks run on that thread's
     * looper rather than on the executor thread.
     */
    private final Handler handler = new Handler();

    private SettingsManager settingsManager;
    /**
     * A plain ArrayList, iterated by the notify methods inside posted runnables.
     */
    private List<OnRingtoneCopyStateChangeListener> listeners;
    /**
     * Created lazily by executeOnExecutor; its single thread runs copies one at a time, and
     * onDestroy shuts it down.
     */
    private ExecutorService executor;

    //region Private state variables
    private volatile TaskState taskState;
    /**
     * Transitions happen under lock, but copyFileToDataDir's first check and copy's cancel check
     * read it without the lock, so volatile makes those reads see the latest write.
     */
    private volatile ServiceState serviceState;
    /**
     * Set by onStartCommand and cleared in onDestroy; stopIfNeed stops the service only after it
     * was started this way.
     */
    private volatile boolean started;
    private volatile boolean bound;
    //endregion
    private IBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        binder = new ServiceBinder();
        settingsManager = SettingsManager.getInstance();
        listeners = new ArrayList<>();
        // Starting at IDLE lets the first copyFileToDataDir call claim the task.
        serviceState = IDLE;
    }

    //region Service overrides
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        stopIfNeed();
        // Returning false means onRebind is not called when clients bind again.
        return false;
    }

    private void stopIfNeed() {
        // A copy in progress keeps the service alive; handleSuccessfullyFinished and handleError
        // call this again once the state is back to IDLE.
        if (!bound && started && serviceState == IDLE) {
            stopSelf();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        started = true;
        // The system does not recreate the service after killing it, so an interrupted copy is not
        // resumed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        started = false;
        if (executor != null) {
            // Queued or running copies may finish, but no new task is accepted.
            executor.shutdown();
        }
    }
    //endregion

    //region Public API
    /**
     * Subscribes on callback for task processing. If subscription succeed, callback will be invoked in main thread
     *
     * @param listener callback that will get operation results asynchronously.
     */
    public void subscribe(OnRingtoneCopyStateChangeListener listener) {
        // A listener added twice is kept once, so it gets each callback only once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Unsubscribes from task result callback.
     *
     * @param listener callback instance.
     */
    public void unSubscribe(OnRingtoneCopyStateChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Checks whether the given callback already subscribed.
     *
     * @param listener callback instance.
     * @return "true" if subscribed, "false" otherwise.
     */
    public boolean isSubscribed(OnRingtoneCopyStateChangeListener listener) {
        return listeners.contains(listener);
    }

    /**
     * @return current task state
     */
    public TaskState getCurrentTaskState() {
        return taskState;
    }

    /**
     * @return current service state. Determines whether any operation is running this time.
     */
    public ServiceState getCurrentState() {
        return serviceState;
    }

    /**
     * Interrupts current task. Does nothing if there is no running tasks.
     */
    public void cancelCurrentTask() {
        synchronized (lock) {
            // When cancelled before the worker runs, the state stays CANCELED and the whole copy
            // proceeds until copy's loop sees it; the end handlers then return to IDLE.
            if (serviceState != ServiceState.IDLE) {
                serviceState = CANCELED;
                taskState = null;
            }
        }
    }

    /**
     * Copies file with specified URI to the application private storage. If there is another active task, does nothing.
     * If operation was started, service will be launched.
     *
     * <br>
     *
     * After completion operation result will be passed by callback.
     *
     * @param fileUri uri of the file that will be copied.
     * @param ignoreLimitations ignores file limitations if needed (like big file size).
     *
     * @return "false" if operation hasn't been started because another operation is running, otherwise returns "true".
     */
    public boolean copyFileToDataDir(@NonNull Uri fileUri, @Nullable Set<Limitation> ignoreLimitations) {
        // This local shadows the started field; it only reports whether this call claimed the
        // task.
        boolean started = false;
        // The unlocked read of the volatile state skips the lock when busy; the recheck under the
        // lock keeps two callers from both claiming the task.
        if (serviceState == IDLE) {
            synchronized (lock) {
                if (serviceState == IDLE) {
                    serviceState = STARTED;
                    taskState = new TaskState(false, 0f, fileUri);
                    // Passing an empty set means getReachedLimitations can call contains without a
                    // null check.
                    executeOnExecutor(() -> copyFileToDataDirAsync(fileUri, getEmptyIfNull(ignoreLimitations)));
                    started = true;
                }
            }
        }

        if (started) {
            // Called after leaving the lock; it sets the started flag so the service outlives an
            // unbind until the task returns to IDLE.
            startService(new Intent(this, RingtoneCopyService.class));
        }
        return started;
    }
    //endregion

    //region Private API
    private <T> Set<T> getEmptyIfNull(Set<T> set) {
        return set == null ? Collections.emptySet() : set;
    }

    private void executeOnExecutor(Runnable runnable) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        executor.execute(runnable);
    }

    private void copyFileToDataDirAsync(Uri fileUri, Set<Limitation> ignoreLimitations) {
        synchronized (lock) {
            // Only STARTED moves to RUNNING, so a cancel that arrived first is kept.
            if (serviceState == STARTED) {
                serviceState = RUNNING;
            }
        }

        final File audioDir = FileUtils.getOrCreateAudioDir(this);
        if (audioDir != null) {

            final String filename = FileUtils.getFilenameFromUri(this, fileUri);
            if (filename != null) {
                final File file = new File(audioDir, filename);
                try {
                    // The filename comes from the content provider and may hold path parts such as
                    // "../x"; the canonical check rejects any file that resolves outside audioDir.
                    if (!isInsideDir(audioDir, file)) {
                        handleError(fileUri, TaskError.FAILED_TO_RESOLVE_CONTENT, null);
                        return;
                    }

                    final long inputFileSize = getFileSize(fileUri);
                    // A file whose duration cannot be read throws IncorrectFileException, reported
                    // below as GENERAL_INPUT_OUTPUT_ERROR.
                    final long inputFileDuration = getFileDurationInMs(fileUri);

                    // Example: a 2 MB, 3 s file with nothing ignored yields {SIZE} and fails; with
                    // SIZE ignored the set is empty and the copy runs.
                    final Set<Limitation> reachedLimitations = getReachedLimitations(inputFileSize, inputFileDuration, ignoreLimitations);
                    if (reachedLimitations.size() == 0) {
                        copy(fileUri, inputFileSize, file);
                        handleSuccessfullyFinished(fileUri, file.getPath());
                        // The saved path equals the new file only when handleSuccessfullyFinished
                        // ran in RUNNING; other files in the directory are then deleted, while a
                        // cancelled task keeps them.
                        if (file.getPath().equals(settingsManager.getPushRingtoneFilePath(this))) {
                            removeFilesFromDir(audioDir, filename);
                        }
                    } else {
                        handleError(fileUri, TaskError.FILE_LIMITATION_REACHED, reachedLimitations);
                    }
                } catch (IOException | IncorrectFileException e) {
                    e.printStackTrace();
                    handleError(fileUri, TaskError.GENERAL_INPUT_OUTPUT_ERROR, null);
                }
            } else {
                handleError(fileUri, TaskError.FAILED_TO_RESOLVE_CONTENT, null);
            }
        } else {
            handleError(fileUri, TaskError.FAILED_TO_ACCESS_TO_EXTERNAL_STORAGE, null);
        }
    }

    private boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve "..", ".", and symbolic links before comparing.
        final String dirPath = dir.getCanonicalPath();
        final String filePath = file.getCanonicalPath();
        // The trailing separator stops a sibling like "/data/audio2/x" from matching
        // "/data/audio", and rejects the directory itself.
        return filePath.startsWith(dirPath + File.separator);
    }

    private Set<Limitation> getReachedLimitations(long inputFileSize, long inputFileDuration, Set<Limitation> ignoreLimitations) {
        Set<Limitation> limitations = EnumSet.noneOf(Limitation.class);
        // A size of -1 from getFileSize never exceeds the limit, so an unknown size passes this
        // check.
        if (inputFileSize > MAX_FILE_SIZE && !ignoreLimitations.contains(Limitation.SIZE)) {
            limitations.add(Limitation.SIZE);
        }

        if (inputFileDuration > MAX_FILE_DURATION && !ignoreLimitations.contains(Limitation.DURATION)) {
            limitations.add(Limitation.DURATION);
        }

        return limitations;
    }

    private long getFileSize(Uri fileUri) throws IOException {
        // Stays -1 when the resolver returns no descriptor; getStatSize itself returns -1 when the
        // size is unknown.
        long inputFileSize = -1;
        ParcelFileDescriptor fileDescriptor = getContentResolver().openFileDescriptor(fileUri, "r");
        if (fileDescriptor != null) {
            inputFileSize = fileDescriptor.getStatSize();
            fileDescriptor.close();
        }
        return inputFileSize;
    }

    private long getFileDurationInMs(Uri fileUri) throws IncorrectFileException {
        final MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(this, fileUri);
            final String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing or non-numeric duration makes parseLong throw NumberFormatException, a
            // RuntimeException caught below.
            return Long.parseLong(duration);
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new IncorrectFileException("Incorrect file format", e);
        } finally {
            try {
                // In finally so the retriever is released whether parsing succeeded or threw.
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void copy(Uri inputFileUri, long inputFileSize, File outputFile) throws IOException {
        InputStream in = getContentResolver().openInputStream(inputFileUri);
        if (in == null) {
            // Thrown as an IOException, so the caller reports GENERAL_INPUT_OUTPUT_ERROR.
            throw new FileNotFoundException();
        }

        OutputStream out;
        try {
            out = new FileOutputStream(outputFile);
        } catch (IOException e) {
            // The finally block below is not yet in force, so the input stream must be closed here
            // before rethrowing.
            in.close();
            throw e;
        }
        try {
            byte[] buffer = new byte[8192];
            long bytesWritten = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);

                bytesWritten += read;
                // Fraction of the stat size written so far: reading 8192 bytes of a 16384-byte
                // file gives 0.5.
                float progress = (float) bytesWritten / inputFileSize;
                if (serviceState == CANCELED) {
                    // Checked after each 8192-byte chunk; the partly written file stays on disk
                    // and finally closes both streams.
                    return;
                } else {
                    taskState = new TaskState(false, progress, inputFileUri);
                    // A new local progress each iteration lets the lambda capture it; the
                    // listeners get it later on the Handler's thread.
                    handler.post(() -> notifyProgressChanged(progress));
                }
            }
        } finally {
            out.close();
            in.close();
        }
    }

    private void removeFilesFromDir(File dir, String exception) {
        final File[] files = dir.listFiles();
        for (File file : files) {
            // The file named by exception is kept; a null exception deletes every file in dir.
            if (exception == null || !exception.equals(file.getName())) {
                file.delete();
            }
        }
    }

    private void handleSuccessfullyFinished(Uri fileUri, String filePath) {
        synchronized (lock) {
            if (serviceState == RUNNING) {
                // Only a task still RUNNING saves the ringtone path and records a finished state
                // at progress 1.
                settingsManager.setPushRingtoneFilePath(filePath, this);
                taskState = new TaskState(true, 1f, fileUri);
                serviceState = ServiceState.IDLE;
            } else if (serviceState == CANCELED) {
                taskState = null;
                serviceState = ServiceState.IDLE;
            }
        }

        // Listeners get onCopyFinished even for a cancelled task, and stopIfNeed runs after the
        // state is already IDLE.
        handler.post(() -> {
            notifyCopyFinished(fileUri);
            stopIfNeed();
        });
    }

    private void handleError(Uri fileUri, TaskError error, Set<Limitation> reachedLimitations) {
        synchronized (lock) {
            if (serviceState == RUNNING) {
                // reachedLimitations is null for every error except FILE_LIMITATION_REACHED.
                taskState = new TaskState(fileUri, error, reachedLimitations);
                serviceState = ServiceState.IDLE;
            } else if (serviceState == CANCELED) {
                taskState = null;
                serviceState = ServiceState.IDLE;
            }
        }

        handler.post(() -> {
            notifyCopyFailed(fileUri, error, reachedLimitations);
            stopIfNeed();
        });
    }
    //endregion

    //region Notify callbacks methods
    private void notifyProgressChanged(float progress) {
        // Runs on the Handler's thread and calls each listener in subscription order.
        for (OnRingtoneCopyStateChangeListener listener : listeners) {
            listener.onCopyProgressChanged(progress);
        }
    }

    private void notifyCopyFailed(Uri fileUri, TaskError error, Set<Limitation> reachedLimitations) {
        for (OnRingtoneCopyStateChangeListener listener : listeners) {
            listener.onCopyFailed(fileUri, error, reachedLimitations);
        }
    }

    private void notifyCopyFinished(Uri fileUri) {
        for (OnRingtoneCopyStateChangeListener listener : listeners) {
            listener.onCopyFinished(fileUri);
        }
    }
    //endregion

    private class IncorrectFileException extends Exception {

        IncorrectFileException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    //region Custom Binder implementation
    public class ServiceBinder extends Binder {

        public RingtoneCopyService getService() {
            // Return this service instance so clients can call public methods
            return RingtoneCopyService.this;
        }
    }
    //endregion
}
