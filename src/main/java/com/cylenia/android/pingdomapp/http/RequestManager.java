/*
 * Sends authenticated JSON GET requests through one process-wide Volley queue. The single instance
 * is created when the class is initialised, and its constructor injects the CyleniaClient through
 * the application's Dagger component. getInstance stores a context only while none is stored, and
 * that context later builds the lazily created RequestQueue. Each public send method builds a URL
 * and calls sendRequest, which reads the current credentials, attaches them as Basic auth headers,
 * tags the request and adds it to the queue.
 */
package com.cylenia.android.pingdomapp.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

public class RequestManager {

    /**
     * ROOT_API_URL appends the version, giving BASE_URL + "/3.0", and only the price plan call
     * uses it; the other calls use the fixed 2.0 root.
     */
    final String BASE_URL = "https://api.cylenia.com/api";
    final String API_VERSION = "3.0";
    final String ROOT_API_URL = BASE_URL + "/" + API_VERSION;
    final String OLD_ROOT_API_URL = "https://api.cylenia.com/api/2.0";

    private static final String TAG = RequestManager.class
            .getSimpleName();
    private Context context;
    private RequestQueue mRequestQueue;
    /**
     * Created eagerly at class initialisation, so the Dagger component must already be obtainable
     * from CyleniaApplication when this class is first touched.
     */
    private static RequestManager ourInstance = new RequestManager();

    @Inject
    CyleniaClient cyleniaClient;

    private RequestManager() {
        CyleniaApplication.getDaggerComponent().inject(this);
    }

    /**
     * Only the first non-null context is kept; later calls with other contexts return the same
     * instance unchanged, and a null first call leaves the slot empty for the next caller.
     */
    public static RequestManager getInstance(Context context) {
        if (ourInstance.context == null) {
            ourInstance.context = context;
        }
        return ourInstance;
    }

    public void sendGetAlertingEngineRequest(Context context, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = OLD_ROOT_API_URL + "/users";
        sendRequest(url, context, listener, errorListener);
    }

    public void sendGetPricePlanRequest(Context context, Response.Listener listener, Response.ErrorListener errorListener) {
        String url = ROOT_API_URL + "/account.unified";
        sendRequest(url, context, listener, errorListener);
    }

    public void sendGetCheckDetailsRequest(Context context,
                                           long checkId, Response.Listener listener, Response.ErrorListener errorListener) {
        // For example, checkId 42 gives the 2.0 root followed by "/checks/42".
        String url = OLD_ROOT_API_URL + "/checks/" + Long.toString(checkId);
        sendRequest(url, context, listener, errorListener);
    }

    private void sendRequest(String url, final Context context, Response.Listener listener, Response.ErrorListener errorListener) {
        // Credentials are read once, when the request is built, so a later change in CyleniaClient
        // does not affect requests already queued.
        final String username = cyleniaClient.getUsername();
        final String password = cyleniaClient.getPassword();

        // With a null body, this JsonObjectRequest constructor sends a GET; Volley calls
        // getHeaders when it performs the request, and the header map is rebuilt on each call.
        JsonObjectRequest req = new JsonObjectRequest(url, null, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                final String userpass = username + ":" + password;
                // NO_WRAP keeps the encoded value on one line, as a header needs; for username "a"
                // and password "b", "a:b" encodes to "YTpi", giving "Basic YTpi".
                String authString = Base64.encodeToString(userpass.getBytes(), Base64.NO_WRAP);
                params.put("Authorization", "Basic " + authString);
                params.put("App-Key", "YOUR_APP_KEY");
                return params;
            }
        };
        // add the request object to the queue to be executed
        addToRequestQueue(req);
    }

    public RequestQueue getRequestQueue() {
        // The queue is created on first use from the stored context, so getInstance must have
        // received a non-null context before any request is sent.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }

    /**
     * A null or empty tag falls back to TAG; tags let cancelPendingRequests target a group of
     * requests.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        VolleyLog.d("Adding request to queue: %s", req.getUrl());
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Requests from sendRequest always get TAG, so cancelPendingRequests(TAG) cancels all of
        // them that are still pending.
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // Does nothing if no request was ever queued, since the queue is only created in
        // getRequestQueue.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }
}
