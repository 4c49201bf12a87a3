/*
 * Shows one TMS recipe's details: a header, summary fields and two fragments fed from a single
 * loader that fetches data for a chosen time interval of 1, 7 or 30 days. Each successful result
 * is cached by interval, and after every successful load the next uncached interval is preloaded,
 * so switching the interval from the action bar filter can be served from the cache without
 * waiting. The active toggle sends a modify-checks request through the client, and the outcome
 * arrives later as a local broadcast that either confirms it or flips the toggle back. onCreate
 * must find the layout before the fragments, the toggle and the progress indicator are set up,
 * since those use it.
 */
package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.model.TmsRecipe;
import com.cylenia.android.pingdomapp.service.cylenia.ModifyChecksRequest;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponse;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponseFactory;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaService;
import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;
import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.ui.CheckHeader;
import com.cylenia.android.pingdomapp.ui.MessageDialogFragment;
import com.cylenia.android.pingdomapp.ui.CyleniaTextView;
import com.cylenia.android.pingdomapp.ui.ProgressDialogFragment;
import com.cylenia.android.pingdomapp.ui.ProgressIndicator;
import com.cylenia.android.pingdomapp.ui.activity.BaseActivity;
import com.cylenia.android.pingdomapp.ui.checkdetails.Interval;
import com.cylenia.android.pingdomapp.ui.checkdetails.ResponseCache;
import com.cylenia.android.pingdomapp.ui.tmsoutagetimeline.TMSIssueDetailsActivity;
import com.cylenia.android.pingdomapp.utility.TimeUtils;
import com.cylenia.android.prime.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;

/**
 * This Activity acts as a host for the various fragments that show
 * details about a specific TMS Check (a.k.a. Recipe). It also does
 * the fetching of data shown in the fragments via a Loader.
 */
public class TmsCheckDetailsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener,
        LoaderManager.LoaderCallbacks<TmsCheckDetailsLoaderResult> {
    private static final String TAG = TmsCheckDetailsActivity.class.getSimpleName();
    /**
     * Intent extra keys read back in onCreate and setupToggleButton; the paused flag is optional
     * and defaults to false, which shows the toggle as checked.
     */
    private static final String TMS_RECIPE_ID = "tmsRecipeId";
    private static final String IS_TMS_PAUSED = "isPaused";

    /**
     * Bundle keys shared by initLoader, restartLoader and onCreateLoader, which reads the recipe
     * id and day count back out of the loader arguments.
     */
    private static final String LOADER_ARG_TMS_RECIPE_ID = "tmsRecipeId";
    private static final String LOADER_ARG_TIME_RANGE_IN_DAYS = "timeRangeInDays";

    @Inject
    CyleniaClient cyleniaClient;

    private Handler mHandler;
    private LinearLayout layout;
    private View filterButton;
    private ProgressIndicator mProgressIndicator;
    private CheckHeader mCheckHeader;
    private long mTmsRecipeId;
    /**
     * Holds the successful loader results per Interval; it lives only as long as this activity
     * instance, so a rotation starts with it empty.
     */
    private ResponseCache cache;
    /**
     * The interval the UI currently shows; onLoadFinished only updates the UI for results whose
     * day count maps to this value.
     */
    private Interval selectedInterval;

    // Containing layouts for empty and content views.
    private ViewGroup emptyLayout;
    private ViewGroup contentLayout;

    /**
     * Created with each activity instance, so initFragments checks isAdded before committing them.
     */
    private TmsErrorListFragment mTmsErrorListFragment = new TmsErrorListFragment();
    private TmsExecutionTimeFragment mTmsExecutionTimeFragment = new TmsExecutionTimeFragment();

    /**
     * Receives the outcome of the pause or resume request sent by sendModifyChecksRequest; each
     * branch hides the one progress increment that request showed.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            scrollToTop();
            MessageDialogFragment.hide(getSupportFragmentManager());

            CyleniaResponse response = CyleniaResponseFactory.createResponse(intent);
            if (response.getStatus() == CyleniaResponse.CyleniaResponseStatus.OK) {
                    mProgressIndicator.hideIncremental();
            } else {
                mProgressIndicator.hideIncremental();
                // The recipe was not paused or resumed: turn the switch back, without sending a request
                ToggleButton isActiveToggleButton = (ToggleButton) layout.findViewById(R.id.check_is_active_toggle);
                // Removing the listener first stops toggle() from calling onCheckedChanged, which
                // would send a second modify request.
                isActiveToggleButton.setOnCheckedChangeListener(null);
                isActiveToggleButton.toggle();
                isActiveToggleButton.setOnCheckedChangeListener(TmsCheckDetailsActivity.this);
                postShowLoadErrorDialog();
            }
        }
    };

    /**
     * Starts the details screen with no paused flag, so the toggle starts checked as an active
     * recipe.
     */
    public static void start(Context context, long tmsRecipeId) {
        Intent intent = new Intent(context, TmsCheckDetailsActivity.class);
        intent.putExtra(TMS_RECIPE_ID, tmsRecipeId);
        context.startActivity(intent);
    }

    public static void start(Context context, long tmsRecipeId, boolean isTmsPaused) {
        Intent intent = new Intent(context, TmsCheckDetailsActivity.class);
        intent.putExtra(TMS_RECIPE_ID, tmsRecipeId);
        intent.putExtra(IS_TMS_PAUSED, isTmsPaused);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection must run before onCreateLoader, which reads the username, password and account
        // id from cyleniaClient.
        CyleniaApplication.getDaggerComponent().inject(this);

        mHandler = new Handler();
        cache = new ResponseCache();

        IntentFilter filterModifyChecks = new IntentFilter(CyleniaService.ACTION_ModifyChecks);
        // Registered here and unregistered in onDestroy, so results of modify requests still
        // arrive while the activity is in the background.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filterModifyChecks);

        setContentView(R.layout.activity_tms_check_details_activity);

        // Falls back to recipe id 0 when the extra is missing.
        mTmsRecipeId = getIntent().getLongExtra(TMS_RECIPE_ID, 0);

        // Reads the interval saved in the settings; any saved day count other than 1 or 30 is
        // treated as 7 days.
        selectedInterval = getUserSelectedInterval();
        mTmsExecutionTimeFragment.setIntervalText(getIntervalName(selectedInterval));

        mCheckHeader = (CheckHeader) findViewById(R.id.check_header);
        mCheckHeader.setType(getString(R.string.type_transaction));

        // Initialize the loader with the user's selected time interval.
        initLoader(mTmsRecipeId, selectedInterval.getNumberOfDays());

        setupActionBar();

        // The layout must be found before initFragments and setupToggleButton run, because both
        // use it.
        layout = (LinearLayout) findViewById(R.id.tms_check_details_scrollview_linearlayout);
        // emptyLayout and contentLayout will be visible depending if there is data or not. By default show the contentLayout.
        emptyLayout = (ViewGroup) findViewById(R.id.empty_layout);
        contentLayout = (ViewGroup) findViewById(R.id.tms_check_details_content_layout);
        emptyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);


        // Added on top of the content frame; showIncremental here is matched by the
        // hideIncremental in onDataLoaded once the first result arrives.
        mProgressIndicator = new ProgressIndicator(this);
        FrameLayout rootLayout = (FrameLayout)findViewById(android.R.id.content);
        rootLayout.addView(mProgressIndicator);

        initFragments();
        mProgressIndicator.showIncremental();
        setupToggleButton();
    }

    @Override
    protected void onResume() {
        super.onResume();

        TrackingClient.setPage("checks-detail-tms");
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the receiver never touches views of a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    /**
     * initLoader reuses an existing loader with id 0, such as one kept across a rotation, and
     * keeps its old arguments, so the first result may be for a different interval than the one
     * saved.
     */
    private void initLoader(long tmsRecipeId, int timeRangeInDays) {
        final Bundle loaderArgs = new Bundle();
        loaderArgs.putLong(LOADER_ARG_TMS_RECIPE_ID, tmsRecipeId);
        loaderArgs.putInt(LOADER_ARG_TIME_RANGE_IN_DAYS, timeRangeInDays);
        getSupportLoaderManager().initLoader(0, loaderArgs, this);
    }

    /**
     * restartLoader with the same id 0 replaces any load in progress, so only one interval is
     * fetched at a time.
     */
    private void restartLoader(long tmsRecipeId, int timeRangeInDays) {
        final Bundle loaderArgs = new Bundle();
        loaderArgs.putLong(LOADER_ARG_TMS_RECIPE_ID, tmsRecipeId);
        loaderArgs.putInt(LOADER_ARG_TIME_RANGE_IN_DAYS, timeRangeInDays);
        getSupportLoaderManager().restartLoader(0, loaderArgs, this);
    }

    private void scrollToTop() {
        final ScrollView scrollView = (ScrollView) findViewById(R.id.tms_check_details_scrollview);
        // Posting defers the scroll until the handler runs it on the main thread, after the
        // current layout work.
        mHandler.post(() -> scrollView.scrollTo(0, 0));
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);

            LayoutInflater inflater = LayoutInflater.from(this);
            // The custom view replaces the title text and adds the filter button that opens the
            // interval popup.
            View view = inflater.inflate(R.layout.check_details_action_bar_button, null);
            filterButton = view.findViewById(R.id.check_details_filter_btn);
            filterButton.setOnClickListener(v -> onFilterByButtonClicked());

            final TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(R.string.tms_check_details_title);
            actionBar.setCustomView(view);
        }
    }

    private void onFilterByButtonClicked() {
        Context wrapper = new ContextThemeWrapper(this, R.style.CyleniaPopupMenuTheme);
        PopupMenu popupMenu = new PopupMenu(wrapper, filterButton);
        popupMenu.inflate(R.menu.filter_options);
        Menu menu = popupMenu.getMenu();

        // The checked item is chosen by position in the filter_options menu: index 1 for 24 hours,
        // 2 for 7 days, 3 for 30 days; reordering that menu requires changing these indexes.
        Interval interval = getUserSelectedInterval();
        if (interval == Interval.LAST_7_DAYS) {
            menu.getItem(2).setChecked(true);
        } else if (interval == Interval.LAST_24_HOURS) {
            menu.getItem(1).setChecked(true);
        } else if (interval == Interval.LAST_30_DAYS) {
            menu.getItem(3).setChecked(true);
        }
        popupMenu.setOnMenuItemClickListener(this::onFilterMenuItemClicked);
        popupMenu.show();
    }

    /**
     * Returns true for every item, including ids not listed, so clicks never reach another
     * handler.
     */
    private boolean onFilterMenuItemClicked(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.filter_action_menu_24hrs:
                onTimeIntervalSelected(Interval.LAST_24_HOURS);
                break;
            case R.id.filter_action_menu_30days:
                onTimeIntervalSelected(Interval.LAST_30_DAYS);
                break;
            case R.id.filter_action_menu_7days:
                onTimeIntervalSelected(Interval.LAST_7_DAYS);
                break;
        }
        return true;
    }

    public void setupToggleButton() {
        // The toggle is checked when the recipe is active, the inverse of the paused extra; the
        // listener is attached after setChecked so this initial state sends no request.
        ToggleButton isActiveToggleButton = (ToggleButton) layout.findViewById(R.id.check_is_active_toggle);
        boolean isPaused = getIntent().getBooleanExtra(IS_TMS_PAUSED, false);
        isActiveToggleButton.setChecked(!isPaused);
        isActiveToggleButton.setOnCheckedChangeListener(this);
    }

    @NonNull
    private Interval getUserSelectedInterval() {
        // Maps the saved day count to an Interval the same way getIntervalFromTimeRange does.
        int savedSelection = SettingsManager.getInstance().getSelectedTimeIntervalInDays(this);

        Interval interval;
        switch (savedSelection) {
            case 1:
                interval = Interval.LAST_24_HOURS;
                break;
            case 30:
                interval = Interval.LAST_30_DAYS;
                break;
            default:
                interval = Interval.LAST_7_DAYS;
                break;
        }
        return interval;
    }

    private void onTimeIntervalSelected(Interval newInterval) {
        // Updated before the cache lookup so that a later onLoadFinished for this interval is
        // accepted as current.
        selectedInterval = newInterval;
        mTmsExecutionTimeFragment.setIntervalText(getIntervalName(newInterval));

        // Persisted at once, so the next screen or launch starts with this interval.
        SettingsManager.getInstance().setSelectedTimeIntervalInDays(newInterval.getNumberOfDays(), this);

        // Check if the newly selected interval has already been loaded from the API. This information
        // will be held in the simple ResponseCache.
        if (cache.containsTmsCheckDetailsLoaderResult(newInterval)) {
            // A cached hit updates the UI directly without showing progress or touching the
            // loader.
            onDataLoaded(cache.getTmsCheckDetailsLoaderResult(newInterval));
        } else {
            mProgressIndicator.showIncremental();
            // On a cache miss the loader restarts and any preload still running is dropped.
            restartLoader(mTmsRecipeId, newInterval.getNumberOfDays());
        }
    }

    /**
     * Turns an interval into its display string; any value other than 24 hours or 30 days gets the
     * seven-day label.
     */
    private String getIntervalName(Interval newInterval) {
        String intervalName;
        switch (newInterval) {
            case LAST_24_HOURS:
                intervalName = getString(R.string.check_details_last_twenty_four_hours);
                break;
            case LAST_30_DAYS:
                intervalName = getString(R.string.check_details_last_thirty_days);
                break;
            default:
                intervalName = getString(R.string.check_details_last_seven_days);
                break;
        }
        return intervalName;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The Up arrow finishes this activity instead of navigating to a parent.
            case android.R.id.home:
                finish();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public Loader<TmsCheckDetailsLoaderResult> onCreateLoader(int loaderId, Bundle loaderArgs) {
        long loaderTmsRecipeId = loaderArgs.getLong(LOADER_ARG_TMS_RECIPE_ID);
        int loaderTimeRangeInDays = loaderArgs.getInt(LOADER_ARG_TIME_RANGE_IN_DAYS);
        // The client's current account must be set, since its id is read here for every load.
        return new TmsCheckDetailsLoader(this, loaderTmsRecipeId, cyleniaClient.getUsername(), cyleniaClient.getPassword(), cyleniaClient.getCurrentAccount().getId(), loaderTimeRangeInDays);
    }

    @Override
    public void onLoadFinished(Loader<TmsCheckDetailsLoaderResult> loader, TmsCheckDetailsLoaderResult result) {
        // The result carries its own day count, because with preloading the finished load may be
        // for an interval the user has not selected.
        Interval loaderInterval = getIntervalFromTimeRange(result.getTimeRangeInDays());

        if (loaderInterval == selectedInterval) {
            //  Update the UI, but only if the result has the same time interval as the user has currently selected.
            onDataLoaded(result);
        }

        // Store the result in the local ResponseCache, unless the load failed
        if (result.didSucceed()) {
            // Failed results are never cached, so selecting that interval later triggers a fresh
            // load.
            cache.putTmsCheckDetailsLoaderResult(result, loaderInterval);
        }

        // Determine if another interval should be preloaded into the ResponseCache, so that switching
        // the interval later doesn't have to wait for a new load (not after a failed load).
        Interval nextIntervalToLoad = determineNextIntervalToLoad();
        // Example: with 24 hours selected and an empty cache, a successful 1-day load caches 24
        // hours and preloads 7 days, then 30 days, after which this returns null and loading
        // stops; any failure ends the chain.
        if (nextIntervalToLoad != null && result.didSucceed()) {
            restartLoader(mTmsRecipeId, getTimeRangeFromInterval(nextIntervalToLoad));
        }
    }

    /**
     * Shows content only when there is at least one performance entry; otherwise the empty layout
     * is shown, and in both cases a failed result also posts the network error dialog.
     */
    private void onDataLoaded(TmsCheckDetailsLoaderResult result) {
        if (result.getTmsRecipePerformances() != null && result.getTmsRecipePerformances().size() > 0) {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            mProgressIndicator.hideIncremental();
            // Header and summary fields are filled before the fragments get the same result
            // through their listener method.
            updateCheckHeader(result.getRecipe());

            updateFields(result);
            mTmsExecutionTimeFragment.onTmsCheckDetailsResult(result);
            mTmsErrorListFragment.onTmsCheckDetailsResult(result);

            scrollToTop();
            // Also hides any spinner dialog from ProgressDialogFragment, queued after the scroll
            // on the same handler.
            postHideProgressDialogToHandler();

            if (!result.didSucceed()) {
                postShowLoadErrorDialog();
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            mProgressIndicator.hideIncremental();

            if (!result.didSucceed()) {
                postShowLoadErrorDialog();
            }
        }
    }

    /**
     * Returns the interval to load next, or null when all three are cached; the selected interval
     * comes first, then the others in an order that depends on which one is selected.
     */
    private Interval determineNextIntervalToLoad() {
        boolean last24HoursLoaded = cache.containsTmsCheckDetailsLoaderResult(Interval.LAST_24_HOURS);
        boolean last7DaysLoaded = cache.containsTmsCheckDetailsLoaderResult(Interval.LAST_7_DAYS);
        boolean last30DaysLoaded = cache.containsTmsCheckDetailsLoaderResult(Interval.LAST_30_DAYS);

        Interval result = null;
        if (!cache.containsTmsCheckDetailsLoaderResult(selectedInterval)) {
            // After a rotation the kept loader may hand over another interval's result first
            result = selectedInterval;
        } else if (selectedInterval == Interval.LAST_24_HOURS) {
            // From 24 hours the preload goes 7 days then 30 days; from 7 days it goes 30 then 24
            // hours; from 30 days it goes 7 days then 24 hours.
            if (!last7DaysLoaded) {
                result = Interval.LAST_7_DAYS;
            } else if (!last30DaysLoaded) {
                result = Interval.LAST_30_DAYS;
            }
        } else if (selectedInterval == Interval.LAST_7_DAYS) {
            if (!last30DaysLoaded) {
                result = Interval.LAST_30_DAYS;
            } else if (!last24HoursLoaded) {
                result = Interval.LAST_24_HOURS;
            }
        } else if (selectedInterval == Interval.LAST_30_DAYS) {
            if (!last7DaysLoaded) {
                result = Interval.LAST_7_DAYS;
            } else if (!last24HoursLoaded) {
                result = Interval.LAST_24_HOURS;
            }
        }

        return result;
    }

    /**
     * Any day count other than 1 or 30 maps to LAST_7_DAYS, matching the default of
     * getUserSelectedInterval.
     */
    private Interval getIntervalFromTimeRange(int timeRangeInDays) {
        Interval interval;
        switch (timeRangeInDays) {
            case 1:
                interval = Interval.LAST_24_HOURS;
                break;
            case 30:
                interval = Interval.LAST_30_DAYS;
                break;
            default:
                interval = Interval.LAST_7_DAYS;
                break;
        }
        return interval;
    }

    /**
     * Inverse of getIntervalFromTimeRange: 24 hours gives 1, 30 days gives 30, and LAST_7_DAYS
     * falls to the default of 7, so the initial 0 is never returned.
     */
    private int getTimeRangeFromInterval(Interval interval) {
        int days = 0;
        switch (interval) {
            case LAST_24_HOURS:
                days = 1;
                break;
            case LAST_30_DAYS:
                days = 30;
                break;
            default:
                days = 7;
                break;
        }
        return days;
    }

    /**
     * Nothing holds on to loader data outside the cache and the views, so there is nothing to
     * release.
     */
    @Override
    public void onLoaderReset(Loader<TmsCheckDetailsLoaderResult> loader) {
        // NO-OP
    }

    private void updateFields(TmsCheckDetailsLoaderResult result) {
        // A null result leaves all fields unchanged; a non-null one is expected to carry a recipe,
        // since its ingredients, kitchen and interval are read directly.
        if (result != null) {
            final CyleniaTextView periodLbl = (CyleniaTextView) findViewById(R.id.tms_check_detail_period_label);
            periodLbl.setText(TimeUtils.dateAndTimeRangeFormatInDefaultStyleWithDefaultTimeZone(this, result.getFromUnixTimestamp(), result.getToUnixTimestamp()));

            CyleniaTextView issueTimeLbl = (CyleniaTextView) findViewById(R.id.tms_check_detail_issuetime_label);
            issueTimeLbl.setText(TimeUtils.formatDuration(result.getTotalErrorsDurationInSeconds()));

            CyleniaTextView numberOfStepsLbl = (CyleniaTextView) findViewById(R.id.tms_check_detail_numberofsteps_label);
            // The step count is the number of ingredients in the recipe, for example 5 ingredients
            // show as "5".
            numberOfStepsLbl.setText(String.valueOf(result.getRecipe().getIngredients().size()));

            CyleniaTextView testedFromLbl = (CyleniaTextView) findViewById(R.id.tms_check_detail_testedfrom_label);
            testedFromLbl.setText(String.valueOf(result.getRecipe().getKitchen()));

            CyleniaTextView testIntervalLbl = (CyleniaTextView) findViewById(R.id.tms_check_detail_testinterval_label);
            long testIntervalInMinutes = result.getRecipe().getIntervalInMinutes();
            // Shown as the raw minute count followed by " min", for example 10 gives "10 min".
            testIntervalLbl.setText(testIntervalInMinutes + " min");
        }


    }

    private void updateCheckHeader(TmsRecipe recipe) {
        if (recipe != null) {
            // Comparing from the string literal also handles a null status, which then falls
            // through to UNKNOWN along with any status other than these two.
            if ("SUCCESSFUL".equals(recipe.getStatus())) {
                mCheckHeader.setStatus(CheckHeader.CheckHeaderStatus.UP);
            } else if ("FAILING".equals(recipe.getStatus())) {
                mCheckHeader.setStatus(CheckHeader.CheckHeaderStatus.DOWN);
            } else {
                mCheckHeader.setStatus(CheckHeader.CheckHeaderStatus.UNKNOWN);
            }

            // A null recipe name is shown as an empty string.
            mCheckHeader.setName(StringUtils.defaultString(recipe.getName(), ""));
        }
    }

    /**
     * Public so code outside this class can ask for the current orientation.
     */
    public boolean isInPortraitConfiguration() {
        int deviceOrientation = getResources().getConfiguration().orientation;
        return Configuration.ORIENTATION_PORTRAIT == deviceOrientation;
    }

    /**
     * Posts showing an error dialog if check details failed to get loaded, or the check failed to get paused or resumed.
     */
    private void postShowLoadErrorDialog() {
        // Posted so the dialog is shown from the handler's queue rather than from inside the
        // loader or broadcast callback that detected the failure.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final Resources res = getResources();
                MessageDialogFragment.show(getSupportFragmentManager(), res.getString(R.string.message_network_error_title), res.getString(R.string.message_network_error_description));
            }
        });
    }

    /**
     * Posts hiding a progress dialog (the one with the spinner).
     */
    private void postHideProgressDialogToHandler() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ProgressDialogFragment.hide(getSupportFragmentManager());
            }
        });
    }

    /**
     * Opens the issue details for this recipe at the start time of the tapped error.
     */
    public void onTmsErrorClick(TmsError error) {
        TMSIssueDetailsActivity.start(TmsCheckDetailsActivity.this, mTmsRecipeId, error.getStartUnixTimestamp());
    }

    public void initFragments() {
        final FragmentManager fm = getSupportFragmentManager();
        // Running pending transactions first makes isAdded reflect commits made earlier.
        fm.executePendingTransactions();

        if (!mTmsExecutionTimeFragment.isAdded()) {
            // replace: the fragments the fragment manager restored after a rotation are not shown again
            fm.beginTransaction().replace(layout.getId(), mTmsExecutionTimeFragment).commit();
        }

        if (!mTmsErrorListFragment.isAdded()) {
            // Added after the execution time fragment into the same container, so it appears below
            // it.
            fm.beginTransaction().add(layout.getId(), mTmsErrorListFragment).commit();
        }
    }

    @Override
    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        // Sends the request before tracking; the outcome comes back later through the
        // broadcastReceiver, which reverts the toggle on failure.
        sendModifyChecksRequest(isChecked);

        if (isChecked) {
            // Activate check
            TrackingClient.sendEvent("check", "activated", "");
        } else {
            // Deactivate check
            TrackingClient.sendEvent("check", "deactivated", "");
        }

    }

    private void sendModifyChecksRequest(final boolean newValueForTmsCheckIsActiveToggle) {
        // This progress increment is hidden again by the broadcastReceiver when the response
        // arrives.
        mProgressIndicator.showIncremental();

        final List<Long> tmsCheckIds = new ArrayList<>(1);
        tmsCheckIds.add(mTmsRecipeId);

        // The first argument is the negated toggle value, matching setupToggleButton, where
        // checked means not paused; the recipe id goes in the third list and the second list stays
        // empty.
        final ModifyChecksRequest modifyChecksRequest = new ModifyChecksRequest(!newValueForTmsCheckIsActiveToggle, new ArrayList<Long>(0), tmsCheckIds);
        cyleniaClient.send(this, modifyChecksRequest);
    }
}
