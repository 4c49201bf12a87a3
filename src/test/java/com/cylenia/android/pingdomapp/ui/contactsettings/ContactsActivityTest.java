/*
 * Robolectric tests of the contacts screen, run against the stub server seeded with
 * SettingsFragmentTest.DATA, which holds two contacts with no devices. One test reaches the screen
 * from home through Settings and toggles contacts while the server is up and then while it is
 * down. The other test opens the screen with the server down and expects it to load once it is
 * shown again. The helper cells collects the ContactsListCell children in list order, and shown
 * renders each as its name and selected state.
 */
package com.cylenia.android.pingdomapp.ui.contactsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylenia.android.pingdomapp.testhost.ApiServerRule;
import com.cylenia.android.pingdomapp.testhost.Host;
import com.cylenia.android.pingdomapp.testhost.Session;
import com.cylenia.android.pingdomapp.ui.home.HomeActivity;
import com.cylenia.android.prime.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The old alerting engine: Settings' Contacts row, the contacts list and the toggle of a contact's push registration. */
@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @Rule
    public ApiServerRule api = new ApiServerRule();

    private final Host host = new Host();

    @Test
    public void contactsListedAndToggledOnTheServerAndAFailureShown() throws Exception {
        api.start(SettingsFragmentTest.DATA);
        Session.logIn("ann@example.com", "secret");
        Context context = RuntimeEnvironment.getApplication();
        Activity home = host.start(new Intent(context, HomeActivity.class));
        home.findViewById(R.id.sliding_menu_settings_cell).performClick();
        host.settle();
        home.findViewById(R.id.activity_settings_contacts_layout).performClick();
        Activity contacts = host.settle();
        assertTrue(contacts instanceof ContactsActivity);
        // Ops desk is listed before the primary contact, and neither is selected because both
        // device lists are empty.
        assertEquals("[Ops desk false, Ann false]", shown(contacts));

        // Cell 0 is Ops desk, the second contact in the server's array, and selecting it adds a
        // device entry to that contact on the server.
        tap(contacts, 0);
        assertEquals("[Ops desk true, Ann false]", shown(contacts));
        assertTrue(api.server().account(10).getAsJsonArray("contacts").get(1).toString()
                .contains("\"devices\":[{\"deviceID\":\"com.cylenia.android.prime:YOUR_GCM_SENDER_ID\""));

        // Once the server is stopped, the toggle fails: the cell keeps its state and an error
        // dialog is shown.
        api.server().stop();
        tap(contacts, 1);
        assertEquals("[Ops desk true, Ann false]", shown(contacts));
        assertNotNull(((FragmentActivity) contacts).getSupportFragmentManager().findFragmentByTag("message_dialog"));
    }

    @Test
    public void contactsThatFailedToLoadLoadAgainWhenTheScreenIsShownAgain() throws Exception {
        api.start(SettingsFragmentTest.DATA);
        Session.logIn("ann@example.com", "secret");
        Context context = RuntimeEnvironment.getApplication();
        // The server's data is saved as JSON before it stops, so that the same state can be served
        // again later.
        String serverState = api.server().data().toString();
        api.server().stop();
        Activity contacts = host.start(new Intent(context, ContactsActivity.class));
        assertEquals("[]", shown(contacts));

        api.start(serverState);
        // Bringing the screen back must fetch the contacts again now that the server is up.
        host.leaveAndReturn();
        assertEquals("[Ops desk false, Ann false]", shown(contacts));
    }

    private void tap(Activity contacts, int cell) {
        cells(contacts).get(cell).performClick();
        // settle lets the server round trip triggered by the click finish before the caller
        // asserts.
        host.settle();
    }

    /** Each contact cell's name and whether it is checked, in list order. */
    private static String shown(Activity contacts) {
        List<String> shown = new ArrayList<>();
        for (ContactsListCell cell : cells(contacts)) {
            TextView name = cell.findViewById(R.id.activity_settings_contact_name_text_view);
            shown.add(name.getText() + " " + cell.isSelected());
        }
        return shown.toString();
    }

    private static List<ContactsListCell> cells(Activity contacts) {
        List<ContactsListCell> cells = new ArrayList<>();
        ViewGroup list = contacts.findViewById(R.id.activity_notification_contact_list_linear_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The layout can hold other views as well, so only contact cells are counted.
            if (list.getChildAt(i) instanceof ContactsListCell) {
                cells.add((ContactsListCell) list.getChildAt(i));
            }
        }
        return cells;
    }
}
