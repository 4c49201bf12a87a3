/*
 * Turns each tracking event into one GET on trk.kissmetrics.com/e and reports success as a 2xx
 * status. The query carries the key, the person, the event name, an optional time and the event's
 * properties. The injected fetcher does the request, and its response code decides the result.
 */
package com.cylenia.android.pingdomapp.service.tracking.kissmetrics;

import android.net.Uri;

import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.HTTPRequest;
import com.cylenia.android.pingdomapp.service.tracking.Tracker;
import com.cylenia.android.pingdomapp.service.tracking.TrackingEvent;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Delivers tracking events to the Kissmetrics event API: the event's name, person and time, and its
 * properties, as the query of a GET on /e.
 */
public class Kissmetrics implements Tracker {

    private static final String API_KEY = "YOUR_KISSMETRICS_KEY";

    private final HTTPFetcher httpFetcher;

    public Kissmetrics(HTTPFetcher httpFetcher) {
        this.httpFetcher = httpFetcher;
    }

    /**
     * @return true when the server took the event.
     */
    @Override
    public boolean record(TrackingEvent event) {
        // The response code is read after the blocking fetch, so it belongs to this event's
        // request.
        httpFetcher.fetch(createHttpRequest(event));
        return httpFetcher.getResponseCode() / 100 == 2;
    }

    private HTTPRequest createHttpRequest(TrackingEvent event) {
        HTTPRequest httpRequest = new HTTPRequest();
        httpRequest.setHttpMethod(HTTPFetcher.HTTPMethod.GET);
        httpRequest.setUri(new Uri.Builder()
                .scheme("https")
                .authority("trk.kissmetrics.com")
                .path("/e")
                .build());
        httpRequest.putParameter("_k", API_KEY);
        httpRequest.putParameter("_p", event.getUser());
        httpRequest.putParameter("_n", event.getName());
        if (event.getTimeInMillis() != null) {
            // Milliseconds become whole seconds, so 1500000000999 becomes 1500000000; "_d" is sent
            // only together with "_t".
            httpRequest.putParameter("_t", event.getTimeInMillis() / 1000);
            httpRequest.putParameter("_d", 1);
        }
        putProperties(httpRequest, event.getOtherInfo());
        return httpRequest;
    }

    /**
     * Each key of a JSON object becomes a query parameter, with nested values sent as their text
     * through optString. Any other text, which the JSONObject constructor rejects, goes whole
     * under "info".
     */
    private void putProperties(HTTPRequest httpRequest, String otherInfo) {
        if (otherInfo == null) {
            return;
        }
        try {
            JSONObject properties = new JSONObject(otherInfo);
            Iterator<String> keys = properties.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                httpRequest.putParameter(key, properties.optString(key));
            }
        } catch (JSONException e) {
            httpRequest.putParameter("info", otherInfo);
        }
    }
}
