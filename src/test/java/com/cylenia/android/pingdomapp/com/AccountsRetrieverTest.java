/*
 * Runs AccountsRetriever against a local API server: it must list only the accounts the user can
 * reach and must refuse a wrong password.
 */
package com.cylenia.android.pingdomapp.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.cylenia.android.pingdomapp.model.Account;
import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.stub.server.CyleniaApiServer;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountsRetrieverTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void retrievesTheUsersAccountsAndRefusesAWrongPassword() throws Exception {
        // The user holds accounts 7 and 8, while 9 exists on the server without being the user's,
        // so exactly two accounts are expected, in the order 7, 8.
        api.start("{\"users\": [{\"email\": \"ann@example.com\", \"password\": \"secret\", \"accounts\": {\"7\": \"read\", \"8\": \"owner\"}}],"
                + " \"accounts\": [{\"account_id\": 7, \"account_name\": \"Shop\"}, {\"account_id\": 8, \"account_name\": \"Labs\"},"
                + " {\"account_id\": 9, \"account_name\": \"Not Ann's\"}]}");

        List<Account> accounts = new AccountsRetriever(new HTTPFetcher(), "ann@example.com", "secret").retrieve();

        assertEquals(2, accounts.size());
        assertEquals("Shop read", accounts.get(0).getName() + " " + accounts.get(0).getAccessLevel());
        assertEquals(8, accounts.get(1).getId());
        assertTrue(accounts.get(1).isOwner());
        CyleniaApiServer.Call call = api.server().requests().get(0);
        // Listing accounts sends the app key but no account-id header.
        assertEquals("GET /api/2.0/accounts YOUR_APP_KEY", call.method + " " + call.path + " " + call.headers.get("App-Key"));
        assertNull(call.headers.get("account-id"));

        try {
            // The wrong password must end in an exception whose isUnauthorized() is true, not in
            // an empty list.
            new AccountsRetriever(new HTTPFetcher(), "ann@example.com", "wrong").retrieve();
            fail("a wrong password was accepted");
        } catch (CyleniaApiException e) {
            assertTrue(e.isUnauthorized());
        }
    }
}
