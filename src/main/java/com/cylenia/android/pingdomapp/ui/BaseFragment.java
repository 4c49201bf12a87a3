/*
 * Runs UI work handed in from any thread only while the fragment can safely touch its views.
 * postToUi sends each runnable to a main-looper handler when the fragment is added and its state
 * is not saved, and otherwise holds it in a queue that onResume drains. The handler checks the
 * fragment's state again when the message arrives, because the fragment may have paused after the
 * post. onCreate must run before postToUi, since it creates both the handler and the queue.
 */
package com.cylenia.android.pingdomapp.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.cylenia.android.pingdomapp.ui.activity.BaseFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class BaseFragment extends Fragment {
    private boolean instanceStateSaved;
    private Queue<Runnable> onResumeRunnables;
    private ExecutiveHandler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new ExecutiveHandler(this);
        onResumeRunnables = new ConcurrentLinkedQueue<>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset before draining, so a queued runnable that calls postToUi goes to the
        // handler rather than back into the queue being drained.
        instanceStateSaved = false;
        if (onResumeRunnables.size() != 0) {
            while (true) {
                Runnable runnable = onResumeRunnables.poll();
                // poll returns null once the queue is empty, which ends the drain.
                if (runnable == null) {
                    return;
                }
                runnable.run();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        instanceStateSaved = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (onResumeRunnables.size() != 0) {
            onResumeRunnables.clear();
        }
    }

    protected BaseFragmentActivity getFragmentActivity() {
        return (BaseFragmentActivity) getActivity();
    }

    public boolean isAliveAndVisible() {
        // After a state save this stays true only while resumed; an added fragment that is paused
        // and saved gives false, so its work waits for onResume.
        return this.isAdded() && (this.isResumed() || !instanceStateSaved);
    }

    /**
     * Runs the runnable on the UI thread, or queues it until the next resume
     */
    protected void postToUi(Runnable runnable) {
        if (isAliveAndVisible()) {
            Message message = handler.obtainMessage(0, runnable);
            handler.sendMessage(message);
        } else if (isAdded()) {
            onResumeRunnables.add(runnable);
        }
    }

    private static class ExecutiveHandler extends Handler {
        /**
         * The weak reference lets a destroyed fragment be collected while messages are still
         * pending; handleMessage then finds null and drops the runnable.
         */
        private final WeakReference<BaseFragment> target;

        private ExecutiveHandler(BaseFragment fragment) {
            // Binding to the main looper makes runnables run on the UI thread whichever thread
            // posted them.
            super(Looper.getMainLooper());
            target = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseFragment fragment = target.get();
            if (fragment == null) {
                return;
            }

            Runnable runnable = (Runnable) msg.obj;
            if (fragment.isAliveAndVisible()) {
                runnable.run();
            } else if (fragment.isAdded()) {
                fragment.onResumeRunnables.add(runnable);
            }
        }
    }
}
