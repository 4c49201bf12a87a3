package com.cylenia.android.pingdomapp.service.tracking;

import android.app.IntentService;
import android.content.Intent;

import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.service.tracking.kissmetrics.Kissmetrics;

import java.util.List;

public class TrackingService extends IntentService {

    /**
     * Service constants.
     */
    private static final String SERVICE_AUTHORITY = TrackingService.class.getCanonicalName();

    private static final String ACTION_AUTHORITY = SERVICE_AUTHORITY + ".action";
    private static final String EVENT_AUTHORITY = SERVICE_AUTHORITY + ".event";

    public static final String ACTION_RECORD_EVENT = ACTION_AUTHORITY + ".recordevent";
    public static final String EXTRA_EVENT_NAME = EVENT_AUTHORITY + ".name";
    public static final String EXTRA_EVENT_USER = EVENT_AUTHORITY + ".user";
    public static final String EXTRA_EVENT_TIME_IN_MILLIS = EVENT_AUTHORITY + ".time";
    public static final String EXTRA_OTHER_INFO = EVENT_AUTHORITY + ".info";

    /**
     * Events can only be stored on phone for at most a week, in milliseconds.
     */
    private static final long WEEK_IN_MILLIS = 7 * 24 * 60 * 60 * 1000;

    TrackingDBHelper dbHelper;
    TrackingDataSource dataSource;
    Tracker tracker;

    /**
     * Constructor
     */
    public TrackingService() {
        super(TrackingService.class.getSimpleName());
        this.dbHelper = new TrackingDBHelper(this);
        this.dataSource = new TrackingDataSource(dbHelper);
        this.tracker = new Kissmetrics(new HTTPFetcher());
    }

    /**
     * @see android.app.IntentService#onHandleIntent(Intent intent)
     */

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getAction().equals(ACTION_RECORD_EVENT)) {
            handleRecordEvent(intent);
        }
    }

    /**
     * Handle an intent to record an event.
     * An event will be stored locally and the delivery attempted.
     * All events that have failed to be delivered to the tracking server
     * will also be attempted.
     * @param intent Event info to store and deliver.
     */
    private void handleRecordEvent(Intent intent) {
        String name = intent.getStringExtra(EXTRA_EVENT_NAME);
        String user = intent.getStringExtra(EXTRA_EVENT_USER);
        Long timeInMillis;
        long time = intent.getLongExtra(EXTRA_EVENT_TIME_IN_MILLIS, -1);
        if (time != -1) {
            timeInMillis = time;
        } else {
            timeInMillis = null;
        }
        String otherInfo = intent.getStringExtra(EXTRA_OTHER_INFO);
        // Store the event in the local database.
        TrackingEvent e = dataSource.createEvent(name, timeInMillis, user, otherInfo);
        // Try to deliver the event.
        if (tracker.record(e)) {
            // Delete the event from the database if it was delivered.
            dataSource.deleteEvent(e);
        }

        // Clean all events which were stored in the DB longer than a week ago.
        dataSource.deleteEventsOlderThan(System.currentTimeMillis() - WEEK_IN_MILLIS);

        // Try to deliver ALL events that have been stored but not delivered yet.
        List<TrackingEvent> events = dataSource.getAllEvents();
        for (TrackingEvent event : events) {
            if (tracker.record(event)) {
                dataSource.deleteEvent(event);
            }
        }
    }

    @Override
    public void onDestroy() {
        dbHelper.close();
        super.onDestroy();
    }
}
