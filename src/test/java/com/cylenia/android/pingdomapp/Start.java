package com.cylenia.android.pingdomapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.ui.activity.LandingActivity;
import com.cylenia.android.pingdomapp.ui.activity.LoginActivity;
import com.cylenia.android.prime.R;
import com.cylenia.stub.server.CyleniaApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README), not a test: plain {@code mvn test} leaves it out. It starts the API stand-in with
 * stubs/server/sample-data.json, launches LandingActivity under Robolectric through the test host and prints each
 * screen it reaches; given -Demail and -Dpassword, it logs in through the login form and prints the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        CyleniaApiServer server = new CyleniaApiServer(CyleniaApiServer.load("stubs/server/sample-data.json"));
        server.start();
        try {
            Host host = new Host();
            Activity screen = print(host.start(new Intent(RuntimeEnvironment.getApplication(), LandingActivity.class)));
            String email = System.getProperty("email");
            String password = System.getProperty("password");
            if (email != null && password != null && screen instanceof LoginActivity) {
                ((EditText) screen.findViewById(R.id.email_form_field)).setText(email);
                ((EditText) screen.findViewById(R.id.password_form_field)).setText(password);
                screen.findViewById(R.id.login_button).performClick();
                print(host.settle());
            }
        } finally {
            server.stop();
        }
    }

    private static Activity print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : Host.visibleTexts(screen)) {
            System.out.println("   " + text.replace('\n', ' '));
        }
        return screen;
    }
}
