package com.cylenia.android.pingdomapp.testhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.store.CyleniaDBHelper;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does the Android host's part under Robolectric, where startService and startActivity only record intents:
 * runs the started services, opens the started activities, idles the main looper and waits for the app's
 * background threads (HandlerThreads, AsyncTasks, executors, plain threads) until the app is quiet.
 * Bound services run for real (Robolectric's own binding: created, bound, connected on the main looper).
 */
public class Host {

    static {
        // Robolectric reads this property when a service is bound, so it must be set before any
        // binding. The static block sets it when the class loads, before any host exists.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /**
     * One budget for a whole settle call. The outer rounds and the waits for background threads
     * share the same deadline.
     */
    private static final long TIMEOUT_MILLIS = 60_000;

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * One controller per service class, as Android keeps one instance per service. A later start
     * of the same class reuses it and only delivers a new command.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<Intent> unopened = new ArrayList<>();
    private ActivityController<? extends Activity> current;
    /**
     * Counts up across all services, so every onStartCommand gets a start id no earlier command
     * had.
     */
    private int startId;

    /**
     * Robolectric gives each test a new Application but keeps the libraries' singletons: without this, the screens
     * that earlier tests left open would still get this test's local broadcasts and events. Make the host before
     * the test registers receivers of its own.
     */
    public Host() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        // and the app's database helper would keep the first test's database
        ReflectionHelpers.setStaticField(CyleniaDBHelper.class, "sInstance", null);
    }

    /** Starts the activity of the intent as the launcher would, then runs the app until it is quiet. */
    public Activity start(Intent intent) {
        // The copy keeps the caller's intent free of the added flag. NEW_TASK is the flag a start
        // from outside an activity carries.
        app.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return settle();
    }

    /** Runs started services and opens started activities until the app is quiet; returns the front activity. */
    public Activity settle() {
        long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        // Quiet means two rounds in a row with nothing to do. Work posted while one round was
        // being checked is caught by the next.
        for (int quietRounds = 0; quietRounds < 2; ) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("the app did not get quiet within " + TIMEOUT_MILLIS + " ms");
            }
            // The non-short-circuit | runs both steps every round; with || no activity would open
            // in a round where a service ran.
            boolean busy = runStartedServices() | openStartedActivity();
            // The main looper runs first, so what new screens and services post is handled before
            // the background loopers are idled.
            mainLooper.idle();
            idleBackgroundLoopers();
            // Checked again after the waits, since background threads may have posted to the main
            // looper or started services or activities meanwhile.
            busy |= waitForBackgroundThreads(deadline) | !mainLooper.isIdle()
                    | shadowApp.peekNextStartedService() != null | shadowApp.peekNextStartedActivity() != null;
            quietRounds = busy ? 0 : quietRounds + 1;
            // Gives background threads time to run between rounds.
            pause();
        }
        // Done only once the app is quiet, so a service that stopped itself is not destroyed while
        // commands for it still wait.
        destroySelfStoppedServices();
        return activity();
    }

    /** Recreates the front activity as a configuration change (a rotation) does, then runs the app until it is quiet. */
    public Activity recreate() {
        current.recreate();
        return settle();
    }

    /**
     * Leaves the front activity (paused and stopped, as when the user goes to another app), runs the app meanwhile,
     * then returns to it and runs the app until it is quiet.
     */
    public Activity leaveAndReturn() {
        // Pause before stop, the order Android uses. Work that finishes while the screen is
        // stopped arrives during this settle, before the screen comes back.
        current.pause().stop();
        settle();
        // Restart before resume, as when the user comes back to the screen.
        current.restart().resume();
        return settle();
    }

    /** The activity opened last, or null. */
    public Activity activity() {
        return current == null ? null : current.get();
    }

    /** The controller of the activity opened last (to pause, stop, resume or recreate it), or null. */
    public ActivityController<? extends Activity> controller() {
        return current;
    }

    /** The texts the user sees on the activity's screen, in view order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        addVisibleTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void addVisibleTexts(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is not visible, so a hidden container
        // skips its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Empty text views are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addVisibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Started intents the host could not open (no component of this app), e.g. a browser or mail intent. */
    public List<Intent> unopened() {
        return unopened;
    }

    private boolean runStartedServices() {
        boolean ran = false;
        // Takes intents until none is left, including those a service starts from its own
        // onStartCommand. ran is also true for intents that only went to unopened.
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ran = true) {
            Class<? extends Service> type = componentClass(intent, Service.class);
            if (type == null) {
                unopened.add(intent);
                continue;
            }
            ServiceController<? extends Service> service = services.get(type);
            if (service == null) {
                // create() runs only on the first start of a class; later starts skip onCreate.
                service = Robolectric.buildService(type, intent).create();
                services.put(type, service);
            }
            // Flags 0 marks a plain start, neither a redelivery nor a retry.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        return ran;
    }

    private boolean openStartedActivity() {
        // Only one activity per round. A further one opens in a later round, after this one's
        // posted work has run.
        Intent intent = shadowApp.getNextStartedActivity();
        if (intent == null) {
            return false;
        }
        Class<? extends Activity> type = componentClass(intent, Activity.class);
        if (type == null) {
            unopened.add(intent);
            // Counted as work, so this round is not taken as quiet.
            return true;
        }
        ActivityController<? extends Activity> previous = current;
        if (previous != null) {
            // The old screen is paused before the new one is created and resumed, and stopped
            // after it, as on a real screen change.
            previous.pause();
        }
        current = Robolectric.buildActivity(type, intent).setup();
        if (previous != null) {
            previous.stop();
            // Destroyed only if it called finish; otherwise it stays stopped behind the new
            // screen.
            if (previous.get().isFinishing()) {
                previous.destroy();
            }
        }
        return true;
    }

    private void destroySelfStoppedServices() {
        services.values().removeIf(service -> {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                return true;
            }
            return false;
        });
    }

    /**
     * Null when the intent names no component, when the class cannot be loaded, or when it is not
     * of the expected kind (an activity intent naming a service).
     */
    private static <T> Class<? extends T> componentClass(Intent intent, Class<T> base) {
        try {
            return intent.getComponent() == null ? null : Class.forName(intent.getComponent().getClassName()).asSubclass(base);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    /** Lets each live background looper (HandlerThread, IntentService) handle the messages it has. */
    private static void idleBackgroundLoopers() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is left to settle, and loopers of dead threads are skipped.
            if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                try {
                    shadowOf(looper).idle();
                } catch (IllegalStateException quitting) {
                    // the looper quit meanwhile
                }
            }
        }
    }

    /** Waits while another thread runs (or is blocked in) app, Android or Volley code; true if it had to wait. */
    private static boolean waitForBackgroundThreads(long deadline) {
        boolean waited = false;
        // Returns at once when no other thread is running app, Android or Volley code; a loop
        // iteration means it had to wait.
        while (appThreadBusy()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("background work did not end");
            }
            waited = true;
            pause();
        }
        return waited;
    }

    private static void pause() {
        try {
            // Short, so settle notices soon that the app is quiet.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static boolean appThreadBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Thread.State state = thread.getKey().getState();
            // The test thread itself is skipped. WAITING and TIMED_WAITING threads (idle pools,
            // parked loopers, sleeping threads) do not count, so idle executors never hold settle
            // up.
            if (thread.getKey() != Thread.currentThread()
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                for (StackTraceElement frame : thread.getValue()) {
                    String name = frame.getClassName();
                    // Volley's classes are under com.android., so this prefix covers its network
                    // threads too.
                    if (name.startsWith("com.cylenia.android.") || name.startsWith("android.") || name.startsWith("com.android.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
