package com.cylenia.android.pingdomapp.testhost;

import android.content.Context;

import com.cylenia.android.pingdomapp.com.AccountsRetriever;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.di.AppModule;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;

import org.robolectric.RuntimeEnvironment;

/**
 * Leaves the app logged in as a login does, for tests of the jobs behind the login: the credentials and the
 * user's accounts (fetched from the API stand-in) are stored where the app's client reads them when it is built.
 * Call it before the first screen opens.
 */
public final class Session {

    private Session() {
    }

    public static void logIn(String email, String password) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Built through the app's module, so the credentials go where the app's own client reads
        // them later.
        CyleniaClient client = new AppModule(context).providesCyleniaClient();
        client.setCredentials(context, email, password);
        // Fetches the accounts from the test server with the same credentials, so the server must
        // be started before this call.
        client.setAccounts(new AccountsRetriever(new HTTPFetcher(), email, password).retrieve());
    }
}
