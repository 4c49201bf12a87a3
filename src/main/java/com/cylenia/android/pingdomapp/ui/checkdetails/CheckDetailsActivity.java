/*
 * Shows one monitored check, passed in as JSON, with its uptime, downtime, response times and
 * outages over a 24-hour, 7-day or 30-day window, and lets the user pause or resume it. Choosing a
 * window, from the spinner or the filter popup, runs filterByDays, which either replays cached
 * responses or shows the progress indicator and sends an outages and a performance-intervals
 * request through the injected client. Replies arrive as local broadcasts, received only between
 * onResume and onPause, and are routed by action to the success handlers. These handlers update
 * the three fragments and the header labels and fill the per-window cache. After a performance
 * reply is cached, the next window still missing from the cache is requested, so later switches
 * can be served from memory.
 */
package com.cylenia.android.pingdomapp.ui.checkdetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.model.Check;
import com.cylenia.android.pingdomapp.model.CheckTag;
import com.cylenia.android.pingdomapp.model.Outage;
import com.cylenia.android.pingdomapp.model.PerformanceIntervalsSummary;
import com.cylenia.android.pingdomapp.service.cylenia.GetAllOutagesRequest;
import com.cylenia.android.pingdomapp.service.cylenia.GetAllOutagesResponse;
import com.cylenia.android.pingdomapp.service.cylenia.GetCheckTagsRequest;
import com.cylenia.android.pingdomapp.service.cylenia.GetCheckTagsResponse;
import com.cylenia.android.pingdomapp.service.cylenia.GetPerformanceIntervalsRequest;
import com.cylenia.android.pingdomapp.service.cylenia.GetPerformanceIntervalsResponse;
import com.cylenia.android.pingdomapp.service.cylenia.ModifyChecksRequest;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponse;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponseFactory;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaService;
import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;
import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.ui.MessageDialogFragment;
import com.cylenia.android.pingdomapp.ui.CyleniaTextView;
import com.cylenia.android.pingdomapp.ui.ProgressIndicator;
import com.cylenia.android.pingdomapp.ui.activity.BaseTrackingActivity;
import com.cylenia.android.pingdomapp.ui.activity.LandingActivity;
import com.cylenia.android.pingdomapp.utility.TimeUtils;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.prime.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Acts as the listener for the interval spinner and, through onCheckedChanged, for a switch whose
 * checked state means the check should run.
 */
public class CheckDetailsActivity extends BaseTrackingActivity implements AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener {

    private static final String TAG = CheckDetailsActivity.class.getSimpleName();

    /**
     * Intent extra key holding the check serialized as JSON with Gson; onCreate turns it back into
     * mCheck.
     */
    public static final String EXTRA_CHECK = "check";
    /**
     * Spinner positions for each window; the spinner's entries come from time_intervals_array, so
     * these values must follow that array's order.
     */
    public static final int TIME_INTERVAL_24_HOURS_POSITION = 0;
    public static final int TIME_INTERVAL_7_DAYS_POSITION = 1;
    public static final int TIME_INTERVAL_30_DAYS_POSITION = 2;

    /**
     * Fragments are created with the activity and attached by addFragments; responses push data
     * into them through their update methods.
     */
    private CheckDetailsInfoFragment checkDetailsInfoFragment = new CheckDetailsInfoFragment();
    private CheckDetailsResponseTimeFragment checkDetailsResponseTimeFragment = new
            CheckDetailsResponseTimeFragment();
    private CheckDetailsOutagesFragment checkDetailsOutagesFragment = new CheckDetailsOutagesFragment();

    private PerformanceIntervalsSummary mIntervalsSummary;
    private RelativeLayout mRootLayout;
    private ProgressIndicator mProgressIndicator;
    private CheckDetailsHeaderCell mCheckDetailsHeaderCell;
    // store the request to know whether the check was paused or resumed
    private ModifyChecksRequest mModifyChecksRequest;
    private TimeIntervalSelectorAdapter mIntervalSelectorAdapter;
    private Spinner mTimeIntervalSpinner;
    private Check mCheck;
    /**
     * Set to an empty list in onCreate and replaced by the tags reply, with null replaced by an
     * empty list, so it is non-null whenever the info fragment receives it.
     */
    private List<CheckTag> mCheckTags;
    private View filterButton;
    /**
     * The window whose data the screen shows; replies for other windows are only cached.
     * filterByDays sets it first, so a later spinner callback for the same window sees no change.
     */
    private Interval selectedInterval;
    /**
     * Holds outages and performance replies per window; a window counts as loaded only when both
     * are present.
     */
    private ResponseCache cache;

    private LinearLayout layout;

    /**
     * Injected in onCreate through the application's Dagger component; every request here goes
     * through it with this activity as context.
     */
    @Inject
    CyleniaClient cyleniaClient;

    /**
     * Installs the toolbar and replaces its title with a custom view holding the title text and
     * the filter button that opens the interval popup. When no action bar is returned, only
     * setSupportActionBar runs.
     */
    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = LayoutInflater.from(CheckDetailsActivity.this);
            // Inflated without a parent because setCustomView below attaches it to the action bar.
            View actionBarButton = inflater.inflate(R.layout.check_details_action_bar_button, null);

            filterButton = actionBarButton.findViewById(R.id.check_details_filter_btn);
            filterButton.setOnClickListener(view -> onFilterByButtonClicked());

            final TextView titleTextView = (TextView)
                    actionBarButton.findViewById(R.id.title);
            titleTextView.setText(R.string.check_details_title);
            actionBar.setCustomView(actionBarButton);
        }
    }

    /**
     * Used after the content view has been swapped for the empty layout: the toolbar is looked up
     * again in that layout and shows a plain title with no custom view and so no filter button.
     */
    private void setupActionBarForNoDataScreen() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setTitle(R.string.check_details_title);
        }
    }

    /**
     * Builds the filter popup anchored to the filter button, themed through a wrapper context,
     * with the stored window's item checked.
     */
    private void onFilterByButtonClicked() {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.CyleniaPopupMenuTheme);
        PopupMenu popup = new PopupMenu(wrapper, filterButton);
        popup.inflate(R.menu.filter_options);

        Menu menu = popup.getMenu();
        Interval interval = getUserSelectedInterval();
        // Menu indices 1, 2 and 3 are marked for 24 hours, 7 days and 30 days, so the item order
        // in filter_options must keep these positions.
        if (interval == Interval.LAST_7_DAYS) {
            menu.getItem(2).setChecked(true);
        } else if (interval == Interval.LAST_24_HOURS) {
            menu.getItem(1).setChecked(true);
        } else if (interval == Interval.LAST_30_DAYS) {
            menu.getItem(3).setChecked(true);
        }

        popup.setOnMenuItemClickListener(item -> onFilterMenuItemClicked(item));
        popup.show();
    }

    /**
     * Applies the chosen window, saves it in days (1, 7 or 30) to settings, then moves the spinner
     * to match. Since filterByDays has already stored selectedInterval, the onItemSelected call
     * that setSelection may cause finds no change and sends no second request. Returns true for
     * every item, unknown ones included.
     */
    private boolean onFilterMenuItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filter_action_menu_24hrs:
                filterByDays(Interval.LAST_24_HOURS, mCheck);
                SettingsManager.getInstance().setSelectedTimeIntervalInDays(1,
                        CheckDetailsActivity.this);
                break;

            case R.id.filter_action_menu_7days:
                filterByDays(Interval.LAST_7_DAYS, mCheck);
                SettingsManager.getInstance().setSelectedTimeIntervalInDays(7,
                        CheckDetailsActivity.this);
                break;

            case R.id.filter_action_menu_30days:
                filterByDays(Interval.LAST_30_DAYS, mCheck);
                SettingsManager.getInstance().setSelectedTimeIntervalInDays(30,
                        CheckDetailsActivity.this);
                break;

            default:
                break;
        }
        // Show the chosen interval in the spinner too
        mTimeIntervalSpinner.setSelection(getIntervalSpinnerPosition(selectedInterval));
        return true;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity; other items go to the superclass, whose result is
        // returned.
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Order matters: injection comes first because filterByDays and the tags request use
     * cyleniaClient, the content view must be set before the fragment container is found, and
     * selectedInterval must be stored before initIntervalSpinner picks its position. The progress
     * indicator is added to the root last so it is drawn above the content.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CyleniaApplication.getDaggerComponent().inject(this);
        mRootLayout = createRootLayout();
        setContentView(mRootLayout);
        setupActionBar();
        mProgressIndicator = new ProgressIndicator(this);
        cache = new ResponseCache();

        // Fragments are added later, need to identify where they should be added to
        layout = (LinearLayout) findViewById(R.id.check_details_scrollview_linearlayout);

        // Get the check info from the intent
        Gson gson = new Gson();
        String json = getIntent().getStringExtra(EXTRA_CHECK);
        // Gson returns null for a missing extra; the header step below is skipped in that case.
        mCheck = gson.fromJson(json, Check.class);

        // Initialize values
        mCheckTags = new ArrayList<>();
        mIntervalsSummary = null;

        addFragments();
        // Filter by the interval the user selected
        selectedInterval = getUserSelectedInterval();
        // Loads or replays data for the stored window before the spinner exists; filterByDays does
        // not use the spinner.
        filterByDays(selectedInterval, mCheck);

        // Get check tags
        sendGetCheckTagsRequest();

        initIntervalSpinner();

        // Update header cell
        if (mCheck != null) {
            mCheckDetailsHeaderCell = new CheckDetailsHeaderCell(mCheck, mTimeIntervalSpinner);
            mCheckDetailsHeaderCell.setView(this, mRootLayout);
        }

        mRootLayout.addView(mProgressIndicator);
    }

    /**
     * Fills the spinner from time_intervals_array and selects the stored window before attaching
     * the listener. If the spinner later reports that initial position, onItemSelected finds
     * selectedInterval unchanged and reloads nothing.
     */
    private void initIntervalSpinner() {
        // Initialize time interval selector
        ArrayList<String> intervalStrings = new ArrayList<>(Arrays.asList(
                getResources().getStringArray(R.array.time_intervals_array)));

        mIntervalSelectorAdapter = new TimeIntervalSelectorAdapter(
                this, R.layout.time_interval_spinner_item, intervalStrings);
        mTimeIntervalSpinner = (Spinner) findViewById(R.id.time_interval_selector);
        mTimeIntervalSpinner.setAdapter(mIntervalSelectorAdapter);
        mTimeIntervalSpinner.setSelection(getIntervalSpinnerPosition(selectedInterval));
        mTimeIntervalSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Maps a window to its spinner position; anything other than 24 hours or 30 days gives the
     * 7-day position, and the initial value is always overwritten by the switch.
     */
    private int getIntervalSpinnerPosition(Interval selectedInterval) {
        int position = TIME_INTERVAL_7_DAYS_POSITION;
        switch (selectedInterval) {
            case LAST_24_HOURS:
                position = TIME_INTERVAL_24_HOURS_POSITION;
                break;
            case LAST_30_DAYS:
                position = TIME_INTERVAL_30_DAYS_POSITION;
                break;
            case LAST_7_DAYS:
            default:
                position = TIME_INTERVAL_7_DAYS_POSITION;
                break;

        }
        return position;
    }

    /**
     * Central path for switching windows: stores the window, retitles the response-time section,
     * logs the choice, then either replays both cached replies synchronously through the same
     * success handlers used for network replies, or shows the progress indicator and requests
     * both. Replaying the performance reply also runs the prefetch step, which may send requests
     * for another window.
     */
    private void filterByDays(Interval interval, Check check) {
        selectedInterval = interval;

        if (checkDetailsResponseTimeFragment != null) {
            checkDetailsResponseTimeFragment.setIntervalText(getIntervalName(interval));
        }

        TrackingClient.sendEvent("check", "period-filter", getIntervalLabel(interval));

        // Both replies must be cached; with only one of them present, both are requested again.
        boolean filterUsingCache = cache.containsOutagesResponse(interval) &&
                cache.containsPerformanceIntervalsResponse(interval);
        if (filterUsingCache) {
            GetAllOutagesResponse outagesResponse = cache.getOutagesResponse(interval);
            GetPerformanceIntervalsResponse intervalsResponse =
                    cache.getPerformanceIntervalsResponse(interval);
            onGetAllOutagesSucceed(outagesResponse);
            onGetPerformanceIntervalsSucceed(intervalsResponse);
        } else {
            mProgressIndicator.show();

            sendGetOutagesRequest(check, interval);
            sendGetPerformanceIntervalsRequest(check, interval);
        }
    }

    /**
     * Window length in seconds, e.g. 7 days gives 604800 and 30 days gives 2592000.
     */
    private long getIntervalDurationInSeconds(Interval interval) {
        return TimeUnit.DAYS.toSeconds(interval.getNumberOfDays());
    }

    /**
     * Tracking label: the window's number of days as text, e.g. 7 becomes the string 7.
     */
    private String getIntervalLabel(Interval interval) {
        return String.valueOf(interval.getNumberOfDays());
    }

    /**
     * Section title for the response-time fragment; any other window falls back to the 7-day text.
     */
    private String getIntervalName(Interval interval) {
        String result;
        switch (interval) {
            case LAST_24_HOURS:
                result = getString(R.string.check_details_last_twenty_four_hours);
                break;
            case LAST_30_DAYS:
                result = getString(R.string.check_details_last_thirty_days);
                break;
            case LAST_7_DAYS:
            default:
                result = getString(R.string.check_details_last_seven_days);
                break;
        }
        return result;
    }

    /*
     * Inflate the root layout to hold the content of the activity.
     */
    private RelativeLayout createRootLayout() {
        // Create root layout
        RelativeLayout rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(params);
        // Inflate the content of this activity into the root layout
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with attachToRoot true puts the layout's views inside rootLayout, so
        // findViewById finds them once this root is the content view.
        inflater.inflate(R.layout.activity_check_details, rootLayout, true);
        return rootLayout;
    }

    /**
     * Reads the stored window in days from settings: 1 and 30 map to their windows, 7 and any
     * other value to 7 days.
     */
    private Interval getUserSelectedInterval() {
        int selectedIntervalInDays = SettingsManager.getInstance().getSelectedTimeIntervalInDays(this);
        Interval selectedInterval;
        switch (selectedIntervalInDays) {
            case 30:
                selectedInterval = Interval.LAST_30_DAYS;
                break;
            case 1:
                selectedInterval = Interval.LAST_24_HOURS;
                break;
            case 7:
            default:
                selectedInterval = Interval.LAST_7_DAYS;
                break;
        }
        return selectedInterval;
    }

    /**
     * Send request calling the cylenia public API to download
     * the performance intervals of a check. The async response will call back
     * onGetPerformanceIntervalsSucceed.
     */
    private void sendGetPerformanceIntervalsRequest(Check check, Interval interval) {
        // The window ends now and starts its length earlier, both in Unix seconds; e.g. now
        // 1000000 with 7 days gives from 395200. The request code carries the number of days so
        // the reply can be matched to its window.
        Long performanceRequestCheckID = check.getId();
        long durationInSeconds = getIntervalDurationInSeconds(interval);
        Date date = new Date();
        Long performanceRequestToTime = date.getTime() / 1000;
        Long performanceRequestFromTime = performanceRequestToTime - durationInSeconds;
        GetPerformanceIntervalsRequest getPerformanceIntervalsRequest = new GetPerformanceIntervalsRequest(
                performanceRequestCheckID,
                performanceRequestFromTime,
                performanceRequestToTime,
                getRequestCodeByInterval(interval));

        cyleniaClient.send(this, getPerformanceIntervalsRequest);
    }

    /**
     * Send request calling the cylenia public API to download
     * the outages for a specific check. The async response will call back onGetAllOutagesSucceed.
     */
    private void sendGetOutagesRequest(Check check, Interval interval) {
        // Same window computation as the performance request; each call reads the clock on its
        // own.
        long durationInSeconds = getIntervalDurationInSeconds(interval);
        // Prepare the request object
        Long outagesRequestCheckID = check.getId();
        Date date = new Date();
        Long outagesRequestToTime = date.getTime() / 1000;
        Long outagesRequestFromTime = outagesRequestToTime - durationInSeconds;
        GetAllOutagesRequest getAllOutagesRequest = new GetAllOutagesRequest(
                outagesRequestCheckID,
                outagesRequestFromTime,
                outagesRequestToTime,
                getRequestCodeByInterval(interval));
        // Send request to the server
        cyleniaClient.send(this, getAllOutagesRequest);
    }

    /**
     * Send request calling the cylenia public API to modify a check (pause it
     * or resume it).
     */
    private void sendModifyChecksRequest(boolean isChecked) {
        // A checked switch means the check should run, so the paused flag is the negation:
        // isChecked false sends paused true. Only this check's id is sent, with an empty second
        // list.
        mProgressIndicator.show();
        List<Long> checkIds = new ArrayList<Long>(1);
        checkIds.add(mCheck.getId());
        mModifyChecksRequest = new ModifyChecksRequest(!isChecked,
                checkIds, new ArrayList<>(0));
        cyleniaClient.send(this, mModifyChecksRequest);
    }

    /**
     * Send request calling the cylenia public API to get tags of a check.
     */
    private void sendGetCheckTagsRequest() {
        // Tags are requested once per onCreate; the reply refreshes the info fragment.
        GetCheckTagsRequest checkTagsRequest = new GetCheckTagsRequest(mCheck.getId());

        cyleniaClient.send(this, checkTagsRequest);
    }

    /**
     * Registers the receiver each time the activity comes to the front, after setting the tracking
     * page name.
     */
    @Override
    protected void onResume() {
        super.onResume();
        TrackingClient.setPage("check-detail-http");
        registerLocalReceiver();
    }

    /**
     * executePendingTransactions runs first so isAdded reflects transactions still queued. The
     * fragments are placed in the container in the order info, response time, outages.
     */
    private void addFragments() {
        getSupportFragmentManager().executePendingTransactions();
        if (!checkDetailsInfoFragment.isAdded()) {
            // replace: the fragments the fragment manager restored after a rotation are not shown again
            getSupportFragmentManager().beginTransaction().replace(layout.getId(),
                    checkDetailsInfoFragment, CheckDetailsInfoFragment.TAG).commit();
        }
        if (!checkDetailsResponseTimeFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(layout.getId(),
                    checkDetailsResponseTimeFragment, CheckDetailsResponseTimeFragment.TAG).commit();
        }
        if (!checkDetailsOutagesFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(layout.getId(),
                    checkDetailsOutagesFragment, CheckDetailsOutagesFragment.TAG).commit();
        }
    }

    /**
     * Pairs with onResume, so replies broadcast while the activity is paused are not delivered
     * here.
     */
    @Override
    protected void onPause() {
        super.onPause();
        unregisterLocalReceiver();
    }

    /**
     * Register a local receiver to dispatch events for
     * claimed actions.
     */
    private void registerLocalReceiver() {
        // One receiver is registered for four actions and tells replies apart inside onReceive.
        IntentFilter responseTimeFilter = new IntentFilter(CyleniaService.ACTION_GetPerformanceIntervals);
        IntentFilter outagesFilter = new IntentFilter(CyleniaService.ACTION_GetAllOutages);
        IntentFilter modifyChecksFilter = new IntentFilter(CyleniaService.ACTION_ModifyChecks);
        IntentFilter checkTagsFilter = new IntentFilter(CyleniaService.ACTION_GetCheckTags);

        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver, responseTimeFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver, outagesFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver, modifyChecksFilter);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastReceiver, checkTagsFilter);
    }

    /**
     * Unregister a local receiver for all claimed actions
     * for this activity.
     */
    private void unregisterLocalReceiver() {
        // Removes the receiver from every filter it was registered with.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                broadcastReceiver);
    }

    /**
     * Local receiver dispatching the responses of the service.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        // The casts below rely on the factory returning the response class that matches each
        // action. OK replies with other actions, statuses other than the three handled, and
        // network errors for tag requests are dropped without any UI change.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hide any error dialog still shown
            MessageDialogFragment.hide(getSupportFragmentManager());
            // Create a proper response object
            CyleniaResponse response = CyleniaResponseFactory.createResponse(intent);
            // Check for the status of the response
            if (response.getStatus() == CyleniaResponse.CyleniaResponseStatus.OK) {
                // Call different actions depending on the original action
                if (CyleniaService.ACTION_GetPerformanceIntervals.equals(response.getAction())) {
                    onGetPerformanceIntervalsSucceed((GetPerformanceIntervalsResponse) response);
                } else if (CyleniaService.ACTION_GetAllOutages.equals(response.getAction())) {
                    onGetAllOutagesSucceed((GetAllOutagesResponse) response);
                } else if (CyleniaService.ACTION_ModifyChecks.equals(response.getAction())) {
                    onModifyChecksSucceed();
                } else if (CyleniaService.ACTION_GetCheckTags.equals(response.getAction())) {
                    onGetCheckTagsSucceed((GetCheckTagsResponse) response);
                }
            } else if (response.getStatus() == CyleniaResponse.CyleniaResponseStatus.AUTHORIZATION_ERROR) {
                // Redirect to landing activity
                onAuthorizationError();
            } else if (response.getStatus() == CyleniaResponse.CyleniaResponseStatus.NETWORK_ERROR
                    && !(response instanceof GetCheckTagsResponse)) {
                // Only show error for ones that we care about (not tags)
                onNetworkError();
            }
        }
    };

    /**
     * Highlights the item in the adapter and, only when the window really changes, saves it in
     * days and reloads; selections made from code that repeat the stored window therefore cause no
     * requests.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mIntervalSelectorAdapter.setSelectedItem(position);
        Interval newSelectedInterval = convertSpinnerPositionToInterval(position);
        if (selectedInterval != newSelectedInterval) {
            selectedInterval = newSelectedInterval;
            SettingsManager.getInstance().setSelectedTimeIntervalInDays(selectedInterval.getNumberOfDays(),
                    CheckDetailsActivity.this);
            filterByDays(selectedInterval, mCheck);
        }
    }

    /**
     * Unknown positions map to 7 days; the initial 24-hour value is always overwritten by the
     * switch.
     */
    private Interval convertSpinnerPositionToInterval(int position) {
        Interval result = Interval.LAST_24_HOURS;
        switch (position) {
            case TIME_INTERVAL_24_HOURS_POSITION:
                result = Interval.LAST_24_HOURS;
                break;
            case TIME_INTERVAL_30_DAYS_POSITION:
                result = Interval.LAST_30_DAYS;
                break;
            case TIME_INTERVAL_7_DAYS_POSITION:
            default:
                result = Interval.LAST_7_DAYS;
                break;
        }
        return result;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // In case nothing is selected nothing happens
    }

    /**
     * Sends the pause or resume request first, then logs the switch state as activated or
     * deactivated.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        sendModifyChecksRequest(isChecked);

        if (isChecked) {
            TrackingClient.sendEvent("settings", "activated", "");
        } else {
            TrackingClient.sendEvent("settings", "deactivated", "");
        }
    }

    // RESPONSES...................................................................................

    private void onGetCheckTagsSucceed(GetCheckTagsResponse response) {
        // Prepare the tags
        mCheckTags = response.getTags();
        // A reply without tags becomes an empty list, so the info fragment never receives null
        // tags.
        if (mCheckTags == null) {
            mCheckTags = new ArrayList<>();
        }
        // Update the info
        checkDetailsInfoFragment.update(null, mCheck, mCheckTags);
    }

    /**
     * Replaces the whole content view with the empty layout, so the root layout, fragment
     * container and progress indicator are no longer shown, then resets the toolbar for that
     * layout.
     */
    private void showNoDataScreen() {
        setContentView(R.layout.check_details_empty);
        setupActionBarForNoDataScreen();
    }

    /**
     * Triggered when response time information is retrieved
     * from the REST API.
     */
    private void onGetPerformanceIntervalsSucceed(GetPerformanceIntervalsResponse response) {
        // The request code identifies the reply's window; only a reply for the shown window with a
        // summary updates the labels and the response-time fragment. An empty interval list
        // switches to the no-data screen and returns at once, before the indicator is hidden, the
        // reply is cached or another window is requested.
        Interval interval = getIntervalByRequestCode(response.getRequestCode());
        PerformanceIntervalsSummary summary = response.getPerformanceIntervalsSummary();

        if (interval == selectedInterval && summary != null) {
            mIntervalsSummary = summary;
            if (mIntervalsSummary.getIntervals().size() == 0) {
                showNoDataScreen();
                return;
            }
            updateUptimeLabel(summary);
            updateDowntimeLabel(summary);
            updateDateRange(summary);
            checkDetailsResponseTimeFragment.update(summary);
        }
        // Reached for replies of any window, prefetched ones included, and the reply is cached
        // even when its summary is null.
        mProgressIndicator.hide();
        cache.putPerformanceIntervalsResponse(response, interval);

        // load the next one
        Interval nextIntervalToLoad = determineNextIntervalToLoad();
        // Prefetch chain: from 24 hours the order is 7 then 30 days; from 7 days it is 30 days
        // then 24 hours; from 30 days it is 7 days then 24 hours.
        if (nextIntervalToLoad != null) {
            sendGetOutagesRequest(mCheck, nextIntervalToLoad);
            sendGetPerformanceIntervalsRequest(mCheck, nextIntervalToLoad);
        }
    }

    /**
     * Returns the first window, in a fixed order per shown window, whose outages and performance
     * replies are not both cached, or null once the other two windows are complete. The shown
     * window itself is never returned.
     */
    private Interval determineNextIntervalToLoad() {
        Interval result = null;
        boolean responsesFor24HoursLoaded = cache.containsOutagesResponse(Interval.LAST_24_HOURS) &&
                cache.containsPerformanceIntervalsResponse(Interval.LAST_24_HOURS);
        boolean responsesFor7DaysLoaded = cache.containsOutagesResponse(Interval.LAST_7_DAYS) &&
                cache.containsPerformanceIntervalsResponse(Interval.LAST_7_DAYS);
        boolean responsesFor30DaysLoaded = cache.containsOutagesResponse(Interval.LAST_30_DAYS) &&
                cache.containsPerformanceIntervalsResponse(Interval.LAST_30_DAYS);
        if (selectedInterval == Interval.LAST_24_HOURS) {
            if (!responsesFor7DaysLoaded) {
                result = Interval.LAST_7_DAYS;
            } else if (!responsesFor30DaysLoaded) {
                result = Interval.LAST_30_DAYS;
            }
        } else if (selectedInterval == Interval.LAST_7_DAYS) {
            if (!responsesFor30DaysLoaded) {
                result = Interval.LAST_30_DAYS;
            } else if (!responsesFor24HoursLoaded) {
                result = Interval.LAST_24_HOURS;
            }
        } else if (selectedInterval == Interval.LAST_30_DAYS) {
            if (!responsesFor7DaysLoaded) {
                result = Interval.LAST_7_DAYS;
            } else if (!responsesFor24HoursLoaded) {
                result = Interval.LAST_24_HOURS;
            }
        }

        return result;
    }

    /**
     * Uptime percentage is uptime divided by monitored time times 100, e.g. 86000 of 86400 seconds
     * gives about 99.537; with no monitored time it shows 0 instead of dividing by zero. The value
     * is rounded with Utility.round before the percent sign is added.
     */
    private void updateUptimeLabel(PerformanceIntervalsSummary intervalSummary) {
        CyleniaTextView uptimeLabelTextView = (CyleniaTextView) findViewById(R.id.check_detail_uptime_label);
        final double doubleTotalMonitoredTimeInSeconds = intervalSummary.getTotalMonitoredTimeInSeconds();
        double doubleUptimePercentage = 0d;
        if (doubleTotalMonitoredTimeInSeconds > 0) {
            doubleUptimePercentage = (double) intervalSummary.getTotalUptimeInSeconds() / doubleTotalMonitoredTimeInSeconds
                    * 100;
        }
        String uptimePercentage = Utility.round(doubleUptimePercentage, 2, 4) + "%";
        uptimeLabelTextView.setText(uptimePercentage);
    }

    private void updateDowntimeLabel(PerformanceIntervalsSummary intervalSummary) {
        CyleniaTextView downtimeLabelTextView = (CyleniaTextView) findViewById(R.id.check_detail_downtime_label);
        final long totalDowntimeInSeconds = intervalSummary.getTotalDowntimeInSeconds();
        // Total downtime seconds are turned into a readable duration by TimeUtils.
        downtimeLabelTextView.setText(TimeUtils.formatDuration(totalDowntimeInSeconds));
    }

    /**
     * The period runs from the earliest to the latest interval start timestamp, both formatted in
     * the default style and time zone and joined by the word to.
     */
    private void updateDateRange(PerformanceIntervalsSummary intervalSummary) {
        long startDate = intervalSummary.getMinStartTimestamp();
        long endDate = intervalSummary.getMaxStartTimestamp();

        CyleniaTextView periodLabelTextView = (CyleniaTextView) findViewById(R.id.check_detail_period_label);
        periodLabelTextView.setText(
                TimeUtils.dateAndTimeFormatInDefaultStyleWithDefaultTimeZone(this, startDate) + " to " +
                        TimeUtils.dateAndTimeFormatInDefaultStyleWithDefaultTimeZone(this, endDate));
    }

    /**
     * Triggered when the outages information for a check
     * is retrieved from the REST API.
     */
    private void onGetAllOutagesSucceed(GetAllOutagesResponse response) {
        // Every outages reply is cached under its window; only the shown window's reply also
        // refreshes the outages fragment. Unlike the performance handler, this one neither hides
        // the progress indicator nor starts prefetching.
        Interval interval = getIntervalByRequestCode(response.getRequestCode());
        if (interval == selectedInterval) {
            List<Outage> outages = response.getOutages();

            checkDetailsOutagesFragment.update(outages, mCheck);
            cache.putOutagesResponse(response, selectedInterval);
        } else {
            cache.putOutagesResponse(response, interval);
        }
    }

    /**
     * Request codes carry the window's number of days, so this relies on Interval.fromNumberOfDays
     * inverting getRequestCodeByInterval.
     */
    private Interval getIntervalByRequestCode(int requestCode) {
        return Interval.fromNumberOfDays(requestCode);
    }

    private int getRequestCodeByInterval(Interval interval) {
        return interval.getNumberOfDays();
    }

    /**
     * Triggered when a modify check has been successfully sent to
     * the REST API. Update the check status and the header and hide
     * any progress indicators.
     */
    private void onModifyChecksSucceed() {
        // A paused request marks the check paused; a resume, or no stored request, sets the status
        // to unknown. The header is then redrawn from mCheck and the stored request cleared.
        if (mModifyChecksRequest != null && mModifyChecksRequest.isPaused()) {
            mCheck.setStatus(Check.CheckStatus.STATUS_PAUSED);
        } else {
            mCheck.setStatus(Check.CheckStatus.STATUS_UNKNOWN);
        }
        // Update the header
        if (mCheckDetailsHeaderCell != null) {
            mCheckDetailsHeaderCell.setView(this, mRootLayout);
        }
        // Reset the stored modify check request
        mModifyChecksRequest = null;
        // Hide progress indicator in any case
        mProgressIndicator.hide();
    }

    /**
     * Triggered when an authorization error occurs. Hide the progress
     * indicator and redirect to the landing screen.
     */
    private void onAuthorizationError() {
        // Hides the indicator and opens the landing screen; this activity itself is not finished.
        mProgressIndicator.hide();
        Intent intent = new Intent(this, LandingActivity.class);
        startActivity(intent);
    }

    /**
     * Triggered when a network error occurs. An error dialog is raised.
     */
    private void onNetworkError() {
        // Used for failed outages, performance and modify requests alike.
        mProgressIndicator.hide();
        // A failed pause or resume leaves the check as it was: show that on the switch again
        checkDetailsInfoFragment.update(null, mCheck, mCheckTags);
        // Create a network error dialog
        Resources res = getResources();
        // Shows the generic network error dialog; onReceive hides it again when the next reply of
        // any kind arrives.
        MessageDialogFragment.show(getSupportFragmentManager(),
                res.getString(R.string.message_network_error_title),
                res.getString(R.string.message_network_error_description));
    }

}
