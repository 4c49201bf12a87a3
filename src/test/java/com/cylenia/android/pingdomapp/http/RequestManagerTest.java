/*
 * Drives RequestManager's Volley requests against the local API server from ApiServerRule, with
 * Host running the app's threads until answers arrive. Replies and errors land in two lists
 * through method-reference listeners, so each result is found by its position. Each answer is
 * awaited before the next send, which keeps reply order equal to send order.
 */
package com.cylenia.android.pingdomapp.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Session;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Context context = RuntimeEnvironment.getApplication();
    private final Host host = new Host();
    private final List<JSONObject> replies = new ArrayList<>();
    private final List<VolleyError> errors = new ArrayList<>();
    private final Response.Listener<JSONObject> listener = replies::add;
    private final Response.ErrorListener errorListener = errors::add;

    /**
     * Calls Host.settle until count answers (replies plus errors) exist or 20 seconds pass. On
     * timeout it returns without failing, so a missing answer shows up later as a failed assertion
     * or an index error.
     */
    private void awaitAnswers(int count) {
        for (long end = System.currentTimeMillis() + 20_000; replies.size() + errors.size() < count
                && System.currentTimeMillis() < end; ) {
            host.settle();
        }
    }

    @Test
    public void alertingEnginePricePlanAndCheckDetailsDeliveredAndWrongCredentialsToTheErrorListener() throws Exception {
        // Every single quote is replaced by a double quote to make valid JSON. User 1 owns account
        // 10, whose check 1000 is an http check with url /cart.
        api.start(("{'users': [{'id': 1, 'email': 'ann@example.com', 'password': 'secret', 'alerting_engine': 2,"
                + " 'accounts': {'10': 'owner'}}], 'accounts': [{'account_id': 10, 'price_plan': 'Professional',"
                + " 'checks': [{'id': 1000, 'name': 'Shop', 'type': 'http', 'url': '/cart'}]}]}").replace('\'', '"'));
        Session.logIn("ann@example.com", "secret");
        RequestManager manager = RequestManager.getInstance(context);

        manager.sendGetAlertingEngineRequest(context, listener, errorListener);
        awaitAnswers(1);
        manager.sendGetPricePlanRequest(context, listener, errorListener);
        awaitAnswers(2);
        manager.sendGetCheckDetailsRequest(context, 1000, listener, errorListener);
        awaitAnswers(3);
        // Replies are read in send order: alerting engine, then price plan, then check details.
        assertEquals(2, replies.get(0).getJSONArray("users").getJSONObject(0).getInt("alerting_engine"));
        assertEquals("Professional", replies.get(1).getJSONObject("account").getJSONObject("price_plan").getString("name"));
        assertEquals("/cart", replies.get(2).getJSONObject("check").getJSONObject("type").getJSONObject("http").getString("url"));

        // Changing the password on the server side makes the client's saved credentials wrong, so
        // the next request must reach the error listener as an AuthFailureError.
        api.server().userByEmail("ann@example.com").addProperty("password", "changed");
        manager.sendGetCheckDetailsRequest(context, 1000, listener, errorListener);
        awaitAnswers(4);
        // The failed request adds no reply, so the count stays at the earlier 3.
        assertEquals(3, replies.size());
        assertTrue(errors.get(0) instanceof AuthFailureError);
    }
}
