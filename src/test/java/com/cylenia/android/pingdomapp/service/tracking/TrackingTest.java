/*
 * Checks TrackingClient's event delivery against the local API server. record stores an event in
 * the tracking database and sends it, deleting the row once the server accepts it. taken lists the
 * event names the server received in arrival order, and stored counts the rows still in the
 * database. A refused event stays stored and is sent with the next one, while a stored event older
 * than a week is purged instead of sent.
 */
package com.cylenia.android.pingdomapp.service.tracking;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;

import com.cylenia.android.pingdomapp.service.tracking.TrackingDBHelper.TableEvent;
import com.cylenia.android.pingdomapp.service.tracking.kissmetrics.UserProperties;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.stub.server.CyleniaApiServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    /**
     * Closed in closeDb after each test.
     */
    private final TrackingDBHelper db = new TrackingDBHelper(context);

    @After
    public void closeDb() {
        db.close();
    }

    private void record(String eventName) {
        TrackingClient.getInstance(context).record(context, eventName, UserProperties.defaultProperties(context).toString());
        host.settle();
    }

    private List<String> taken() {
        List<String> names = new ArrayList<>();
        for (JsonObject event : CyleniaApiServer.objects(CyleniaApiServer.array(api.server().data(), "events"))) {
            names.add(event.get("_n").getAsString());
        }
        return names;
    }

    private int stored() {
        return new TrackingDataSource(db).getAllEvents().size();
    }

    @Test
    public void recordedEventIsDeliveredAndRemoved() {
        api.start("{}");
        // Taken in seconds, so it can be compared with the event's _t within a tolerance of 5.
        long before = System.currentTimeMillis() / 1000;
        record("Log In");

        JsonObject event = api.server().data().getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals("Log In", event.get("_n").getAsString());
        // _p must equal the user the tracking client reports.
        assertEquals(TrackingClient.getInstance(context).getUser(), event.get("_p").getAsString());
        assertEquals("Android", event.get("Platform").getAsString());
        assertEquals(before, event.get("_t").getAsLong(), 5);
        // No stored rows left shows the event was deleted after delivery.
        assertEquals(0, stored());
    }

    @Test
    public void refusedEventIsKeptThenDeliveredWithTheNextAndAWeekOldOneIsPurged() {
        api.start("{'refuse_events': true}".replace('\'', '"'));
        ContentValues old = new ContentValues();
        old.put(TableEvent.COLUMN_NAME, "Stale");
        // Created 8 × 24 × 3600 × 1000 ms earlier, eight days ago, which is past the one-week
        // limit.
        old.put(TableEvent.COLUMN_TIME_CREATED, System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
        db.getWritableDatabase().insert(TableEvent.TABLE_NAME, null, old);

        // The server refuses the event, so it stays stored; the stale row is already purged, which
        // leaves a count of 1.
        record("Log In");
        assertEquals(1, stored());

        api.server().data().addProperty("refuse_events", false);
        record("Log Out");
        // The newer Log Out arrives before the kept Log In, and Stale never reaches the server.
        assertEquals(List.of("Log Out", "Log In"), taken());
        assertEquals(0, stored());
    }
}
