/*
 * Checks that credentials set on a CyleniaClient outlive that client object. A client made later
 * by a new AppModule reads back the same username and password and counts as logged in. After
 * clearSession, a fresh client is logged out again.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Context;

import com.cylenia.android.pingdomapp.di.AppModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CyleniaCredentialsTest {

    @Test
    public void credentialsAreReadBackUntilTheSessionIsCleared() {
        Context context = RuntimeEnvironment.getApplication();
        CyleniaClient client = new AppModule(context).providesCyleniaClient();
        assertFalse(client.isUserLoggedIn());
        client.setCredentials(context, "user@example.com", "secret");

        CyleniaClient reread = new AppModule(context).providesCyleniaClient();
        assertEquals("user@example.com", reread.getUsername());
        assertEquals("secret", reread.getPassword());
        assertTrue(reread.isUserLoggedIn());

        reread.clearSession(context);
        assertFalse(new AppModule(context).providesCyleniaClient().isUserLoggedIn());
    }
}
