/*
 * Shows the user's contacts in two titled sections and lets a tap toggle each contact's
 * notification registration. On creation, a loader with id 0 fetches contacts with the network
 * flag true; onLoadFinished clears the list layout and rebuilds it from the result. A tap shows
 * the progress indicator and asks NotificationService to toggle registration. The service's reply
 * comes back as a local broadcast, which is received only between onResume and onPause. After the
 * reply, the loader is restarted with the network flag false, and that reload hides the progress
 * again and redraws every cell. mContacts holds the last successful result so the tap handler can
 * look up each contact's type for analytics.
 */
package com.cylenia.android.pingdomapp.ui.contactsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cylenia.android.pingdomapp.model.Contact;
import com.cylenia.android.pingdomapp.service.notification.NotificationService;
import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;
import com.cylenia.android.pingdomapp.ui.MessageDialogFragment;
import com.cylenia.android.pingdomapp.ui.CyleniaTextView;
import com.cylenia.android.pingdomapp.ui.ProgressIndicator;
import com.cylenia.android.pingdomapp.ui.activity.BaseActivity;
import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.prime.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Displays the contact list and lets the user toggle notification registration of each contact.
 */
public class ContactsActivity extends BaseActivity
        implements ContactsListCell.ContactListCellListener, 
        LoaderManager.LoaderCallbacks<ContactsLoaderResult> {

    /**
     * Bundle key read in onCreateLoader: true for the first load, false for reloads that follow a
     * registration toggle.
     */
    private static final String ARG_FETCH_FROM_NETWORK = "fetchFromNetwork";
    /**
     * Saves whether the progress indicator was showing, so it can be restored after the activity
     * is recreated.
     */
    private static final String STATE_PROGRESS = "progress";

    /**
     * Every contact from the last successful load; cleared at the start of each onLoadFinished, so
     * it is empty after a failed load.
     */
    private List<Contact> mContacts;
    private LinearLayout mContactsListLayout;
    private ProgressIndicator mProgressIndicator;
    /**
     * Created in onCreate on the main thread, so runnables posted to it run on the UI thread.
     */
    private Handler mHandler;

    private BroadcastReceiver mNotificationServiceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A reply without a result extra counts as RESULT_OK, so no error dialog is shown for
            // it.
            if (intent.getAction().equalsIgnoreCase(NotificationService.ACTION_TOGGLE_CONTACT_REGISTRATION)) {
                onContactRegistration(intent.getIntExtra(NotificationService.EXTRA_RESULT, NotificationService.RESULT_OK));
            }
        }
    };

    /**
     * Reloads whether or not the toggle succeeded, so each cell's selected state is taken from
     * freshly loaded data instead of being assumed.
     */
    private void onContactRegistration(int result) {

        if (result == NotificationService.RESULT_ERROR) {
            showNetworkErrorDialog();
        }

        restartLoader();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ContactsActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new Handler();

        setContentView(R.layout.activity_notification_contact);
        setupActionBar();

        mProgressIndicator = (ProgressIndicator) findViewById(R.id.progress_view);
        // Stays visible until the first onLoadFinished hides it.
        mProgressIndicator.show();

        mContacts = new ArrayList<Contact>();
        mContactsListLayout = (LinearLayout) findViewById(R.id.activity_notification_contact_list_linear_layout);

        initLoader();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // This runs after onCreate, which always shows the indicator, so the saved flag decides
        // the final state.
        super.onRestoreInstanceState(savedInstanceState);

        // Make sure to update progress indicator.
        if (savedInstanceState.getBoolean(STATE_PROGRESS, false)) {
            mProgressIndicator.show();
        } else {
            mProgressIndicator.hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        TrackingClient.setPage("notification-contact");
        // Paired with the unregister in onPause, so a reply broadcast sent while the activity is
        // paused is not delivered to this receiver.
        registerLocalReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save progress indicator state.
        savedInstanceState.putBoolean(STATE_PROGRESS, mProgressIndicator.isShown());

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterLocalReceiver();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean ret = false;

        switch (item.getItemId()) {

        // The Up arrow navigates to the parent activity declared for this one, rather than simply
        // finishing it.
        case android.R.id.home:
            NavUtils.navigateUpFromSameTask(this);
            ret = true;
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    // ContactsListCellListener callbacks.

    @Override
    public void onContactListCellTap(ContactsListCell tappedCell) {

        // We need to remember that after the registration/re-registration of contact,
        // the callback is received by NotificationService
        mProgressIndicator.show();
        // The progress indicator shown here is hidden only when the reload that follows the
        // service's reply finishes.
        NotificationService.toggleContactRegistration(this, tappedCell.getContactId());

        // Analytics
        for (Contact contact : mContacts) {
            // Every contact whose id matches produces one event, so duplicate ids would send more
            // than one.
            if (contact.getId() == tappedCell.getContactId()) {
                // TODO: See if we should move this hard-coded string into Contact itself.
                if (contact.getType().equalsIgnoreCase("Notification Contact")) {
                    // A case-insensitive match on the type selects the contact event; any other
                    // type is reported as a user event.
                    TrackingClient.sendEvent("settings", "contact-selected", "");
                } else {
                    TrackingClient.sendEvent("settings", "user-selected", "");
                }
            }
        }
    }

    private void setupActionBar() {

        android.support.v7.widget.Toolbar myToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(myToolbar);

        // Can be null if no action bar is attached; the title and Up arrow are then skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Notifications");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Returns an empty list for null or empty input. Each cell gets its index and the list size,
     * and its selected state is set from the contact's registration flag.
     */
    private List<ContactsListCell> createContactsListCells(List<Contact> contacts) {

        List<ContactsListCell> contactCells = new LinkedList<ContactsListCell>();
        if (contacts == null || contacts.size() == 0) {
            return contactCells;
        }

        for (int i = 0; i < contacts.size(); i++) {
            ContactsListCell cell = new ContactsListCell(this, contacts.get(i), i, contacts.size());
            if (cell != null) {
                contactCells.add(cell);
                cell.setListener(this);
                cell.setSelected(contacts.get(i).isRegistered());
            }
        }

        return contactCells;
    }

    private void addContactsListCells(List<ContactsListCell> cells) {
        if (cells == null || cells.size() == 0) {
            return;
        }

        // A separator follows every cell, including the last one in a section.
        for (ContactsListCell cell : cells) {
            mContactsListLayout.addView(cell);
            addSeparatorView();
        }
    }

    private void addSeparatorView() {
        View separator = new View(this);
        // A 1-pixel-high full-width line.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        separator.setLayoutParams(params);
        separator.setBackgroundColor(getResources().getColor(R.color.cylenia_gray));
        mContactsListLayout.addView(separator);
    }

    private void registerLocalReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mNotificationServiceReceiver,
                new IntentFilter(NotificationService.ACTION_TOGGLE_CONTACT_REGISTRATION));
    }

    private void unregisterLocalReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mNotificationServiceReceiver);
    }

    private void initLoader() {
        Bundle args = new Bundle();
        args.putBoolean(ARG_FETCH_FROM_NETWORK, true);
        // If a loader with id 0 already exists, for example after a configuration change, it is
        // reused and these args are ignored.
        getSupportLoaderManager().initLoader(0, args, this);
    }

    private void restartLoader() {
        Bundle args = new Bundle();
        args.putBoolean(ARG_FETCH_FROM_NETWORK, false);
        // Discards any running load and starts a new one with the network flag false.
        getSupportLoaderManager().restartLoader(0, args, this);
    }
    
   // LoaderCallbacks Implementations.

    @Override
    public Loader<ContactsLoaderResult> onCreateLoader(int id, Bundle args) {
        // The loader is told whether to fetch from the network, based on the flag stored in the
        // args.
        return new ContactsLoader(this, args.getBoolean(ARG_FETCH_FROM_NETWORK));
    }

    @Override
    public void onLoadFinished(Loader<ContactsLoaderResult> loader, 
            ContactsLoaderResult contactsResult) {
        // Removing all views discards the previous cells and titles, so every load redraws the
        // list from scratch.
        mProgressIndicator.hide();

        mContacts.clear();
        mContactsListLayout.removeAllViews();

        final CyleniaTypeface cyleniaTf = CyleniaTypeface.getInstance(this);        
        // Any result other than RESULT_OK leaves the list empty and only shows the error dialog.
        if (contactsResult.getResult() == ContactsLoaderResult.RESULT_OK) {
            mContacts.addAll(contactsResult.getAllContacts());

            // Add the notification contacts.
            List<Contact> notificationContacts = contactsResult.getNotificationContacts();
            if (!notificationContacts.isEmpty()) {
                
                CyleniaTextView incidentAlertTitle = new CyleniaTextView(this);
                incidentAlertTitle.setText(R.string.activity_notification_contact_updownalerts);
                incidentAlertTitle.setTextSize(13);
                incidentAlertTitle.setTypeface(cyleniaTf.bold());
                incidentAlertTitle.setTextColor(getResources().getColor(R.color.white));
                incidentAlertTitle.setBackgroundColor(getResources().getColor(R.color.cylenia_thin_gray));

                // Padding is converted from dp: 15 left, 7 top, 10 right and 7 bottom.
                incidentAlertTitle.setPadding(Utility.dipToPx(this, 15), Utility.dipToPx(this, 7), 
                        Utility.dipToPx(this, 10), Utility.dipToPx(this, 7));

                mContactsListLayout.addView(incidentAlertTitle);
                addSeparatorView();
                List<ContactsListCell> contactCells = createContactsListCells(contactsResult.getNotificationContacts());
                addContactsListCells(contactCells);
            }

            // Add the users.
            List<Contact> users = contactsResult.getUsers();
            // Section order is fixed: the notification-contacts block comes first, then this users
            // block; a section with no entries gets no title.
            if (!users.isEmpty()) {
                CyleniaTextView updownAlertTitle = new CyleniaTextView(this);
                updownAlertTitle.setText(getString(R.string.activity_notification_contact_incidentalerts));
                updownAlertTitle.setTextSize(13);
                updownAlertTitle.setTypeface(cyleniaTf.bold());
                updownAlertTitle.setTextColor(getResources().getColor(R.color.white));
                updownAlertTitle.setBackgroundColor(getResources().getColor(R.color.cylenia_thin_gray));

                updownAlertTitle.setPadding(Utility.dipToPx(this, 15), Utility.dipToPx(this, 7), 
                        Utility.dipToPx(this, 10), Utility.dipToPx(this, 7));

                mContactsListLayout.addView(updownAlertTitle);
                addSeparatorView();

                List<ContactsListCell> userCells = createContactsListCells(users);
                addContactsListCells(userCells);
            }
        } else {
            // Posting defers the dialog until onLoadFinished has returned, because committing a
            // fragment transaction directly inside that callback can throw IllegalStateException.
            postShowNetworkErrorDialog();
        }
    }

    @Override
    public void onLoaderReset(Loader<ContactsLoaderResult> loader) {
    }
    
    /**
     * The Runnable runs on the main thread through mHandler.
     */
    private void postShowNetworkErrorDialog() {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                showNetworkErrorDialog();
            }
        });
    }    

    /**
     * Called directly from the broadcast path, where a fragment transaction is allowed, and
     * through postShowNetworkErrorDialog from the loader path.
     */
    private void showNetworkErrorDialog() {
        Resources res = getResources();
        MessageDialogFragment.show(getSupportFragmentManager(),
                res.getString(R.string.message_network_error_title),
                res.getString(R.string.message_network_error_description));
    }
}
