/*
 * One Robolectric test opens Help from the home menu and taps the FAQ, terms, get-in-touch, email
 * and UK call rows. It then checks the action and data of each intent the app started. Finally, it
 * turns on Robolectric's activity checking, so an intent that no app can handle fails to start,
 * and expects a toast when a call is placed.
 */
package com.cylenia.android.pingdomapp.ui.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Session;
import com.cylenia.android.pingdomapp.ui.contactsettings.SettingsFragmentTest;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.prime.R;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    @Test
    public void linksOpenTheBrowserMailAndPhoneApps() throws Exception {
        api.start(SettingsFragmentTest.DATA);
        Session.logIn("ann@example.com", "secret");
        Context context = RuntimeEnvironment.getApplication();
        Host host = new Host();
        Activity home = host.start(new Intent(context, HomeActivity.class));
        home.findViewById(R.id.sliding_menu_help_cell).performClick();
        host.settle();
        home.findViewById(R.id.help_faq_layout).performClick();
        home.findViewById(R.id.help_terms_layout).performClick();
        // Get in touch opens a further view, and settle lets it appear before its email and call
        // rows are looked up.
        home.findViewById(R.id.help_get_in_touch_layout).performClick();
        host.settle();
        home.findViewById(R.id.get_in_touch_email_layout).performClick();
        home.findViewById(R.id.get_in_touch_call_uk_layout).performClick();
        host.settle();

        // A TreeSet sorts the entries, so the assertion does not depend on the order in which the
        // intents were started.
        Set<String> opened = new TreeSet<>();
        for (Intent intent : host.unopened()) {
            opened.add(intent.getAction() + " " + intent.getDataString());
        }
        assertEquals("[android.intent.action.DIAL tel:+445555550101, android.intent.action.SENDTO mailto:support@helpdesk.example, "
                + "android.intent.action.VIEW https://help.vendor.example, android.intent.action.VIEW https://www.cylenia.com/terms]",
                opened.toString());

        // without a phone app (a tablet) a call tells so
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With no activity able to handle the dial intent, the call row shows a toast instead of
        // starting one.
        home.findViewById(R.id.get_in_touch_call_us_layout).performClick();
        assertEquals("No phone app found", ShadowToast.getTextOfLatestToast());
    }
}
