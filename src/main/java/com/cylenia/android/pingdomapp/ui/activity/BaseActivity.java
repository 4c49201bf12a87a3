/*
 * Gives every screen a shared background thread pool and a main-thread poster that follows the
 * activity lifecycle. The lifecycle callbacks keep three flags that postToUi checks on the main
 * thread. Work posted after onSaveInstanceState and before the next onResume waits in a queue and
 * runs, in posting order, at the start of onResume. Anything reaching the main thread after
 * onDestroy is dropped.
 */
package com.cylenia.android.pingdomapp.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BaseActivity extends AppCompatActivity {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Queue<Runnable> onResumeRunnables = new ConcurrentLinkedQueue<>();
    private boolean resumed;
    private boolean instanceStateSaved;
    private boolean destroyed;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        instanceStateSaved = false;
        Runnable runnable;
        while ((runnable = onResumeRunnables.poll()) != null) {
            runnable.run();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        instanceStateSaved = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // Drops runnables still waiting in the handler; the destroyed flag covers those posted
        // later, e.g. from a background task that finishes after destroy.
        handler.removeCallbacksAndMessages(null);
        onResumeRunnables.clear();
    }

    /**
     * Runs the runnable off the UI thread.
     */
    protected void async(Runnable runnable) {
        executor.execute(runnable);
    }

    /**
     * Runs the runnable on the UI thread, or queues it until the next resume
     * if the activity's state is already saved.
     */
    protected void postToUi(Runnable runnable) {
        handler.post(() -> {
            if (destroyed) {
                return;
            }
            // Runs at once while resumed, or before the state has been saved (e.g. between
            // onCreate and onResume, or paused but not yet saved); only the saved-and-not-resumed
            // window defers.
            if (resumed || !instanceStateSaved) {
                runnable.run();
            } else {
                onResumeRunnables.add(runnable);
            }
        });
    }
}
