package com.cylenia.android.pingdomapp.service.cylenia;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CyleniaCredentialsTest {

    @Test
    public void credentialsAreReadBackUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        new CyleniaCredentials(context).write(context, "user@example.com", "secret");

        CyleniaCredentials reread = new CyleniaCredentials(context);
        assertEquals("user@example.com", reread.getUsername());
        assertEquals("secret", reread.getPassword());

        reread.clear(context);
        assertEquals("", new CyleniaCredentials(context).getUsername());
    }
}
