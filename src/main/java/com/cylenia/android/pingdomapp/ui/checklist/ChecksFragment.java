/*
 * Shows the account's uptime and transaction checks in a pull-to-refresh list with sticky headers,
 * an All/Up/Down/Paused segmented filter, a search box, and taps that open a details screen for
 * each check. A fetch is sent through the injected client, and its result comes back as a local
 * broadcast that onReceiveBroadcast routes to the success, modify, authorization-error or
 * network-error handlers. A few boolean flags track fetch progress across pause, resume and
 * recreation: fetching, fetching after a modify, initial fetch finished, and content changed.
 * These flags and the name-sorted item list are written to the saved instance state and read back
 * in onCreateView. A refetch is started by a pull, by onResume when the flags call for it, by an
 * account change, and by each successful modify.
 */
package com.cylenia.android.pingdomapp.ui.checklist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyHeadersListView;
import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.events.AccountChangedEvent;
import com.cylenia.android.pingdomapp.model.Check;
import com.cylenia.android.pingdomapp.model.TmsRecipe;
import com.cylenia.android.pingdomapp.service.cylenia.GetCheckListRequest;
import com.cylenia.android.pingdomapp.service.cylenia.GetCheckListResponse;
import com.cylenia.android.pingdomapp.service.cylenia.ModifyChecksResponse;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponse;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponseFactory;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaService;
import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;
import com.cylenia.android.pingdomapp.ui.BaseFragment;
import com.cylenia.android.pingdomapp.ui.MessageDialogFragment;
import com.cylenia.android.pingdomapp.ui.ProgressIndicator;
import com.cylenia.android.pingdomapp.ui.activity.LandingActivity;
import com.cylenia.android.pingdomapp.ui.checkdetails.CheckDetailsActivity;
import com.cylenia.android.pingdomapp.ui.outagelist.OnAccountSelectedListener;
import com.cylenia.android.pingdomapp.ui.tmscheckdetails.TmsCheckDetailsActivity;
import com.cylenia.android.pingdomapp.utility.ColorUtils;
import com.cylenia.android.pingdomapp.utility.CyleniaTypeface;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.prime.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChecksFragment extends BaseFragment implements OnAccountSelectedListener, View.OnClickListener {

    /**
     * Public identifier for this fragment, built from the class name.
     */
    public static final String TAG = ChecksFragment.class.getName();

    // Saved instance state fields.
    private final static String STATE_IS_EMPTY_VIEW_CONTENT_VISIBLE = "isEmptyViewContentVisible";
    /**
     * The items are saved as two separate JSON arrays under these keys so that Gson can rebuild
     * each one as its concrete item type.
     */
    private final static String STATE_HAS_AT_LEAST_ONE_SUCCESSFUL_FETCH = "hasAtLeastOneSuccessfulFetch";
    private final static String STATE_IS_FETCHING = "isFetching";
    private final static String STATE_IS_FETCHING_AFTER_MODIFY = "isFetchingAfterModify";
    private final static String STATE_IS_INITIAL_FETCH_FINISHED = "isInitialFetchFinished";
    private final static String STATE_PROGRESS_INDICATOR = "progressIndicator";
    private final static String STATE_SELECTED_SEGMENTED_CONTROL_ITEM = "selectedSegmentedControlItem";
    private final static String STATE_TMS_CHECK_ITEMS = "tmsCheckItems";
    private final static String STATE_REGULAR_CHECK_ITEMS = "regularCheckItems";

    /**
     * Set by the Dagger injection in the constructor, so it can be used from the first lifecycle
     * callback on.
     */
    @Inject CyleniaClient cyleniaClient;

    private ViewGroup rootLayout;
    /**
     * Master list behind the adapter, kept sorted by name through CheckListItemNameComparator;
     * each successful fetch replaces the reference with a new list.
     */
    private ArrayList<CheckListItem> checkListItems;
    private ProgressIndicator progressIndicator;
    private ViewGroup emptyView;
    private View bottomToolsContainer;
    private ChecksListSegmentedControl segmentedControl;
    private PullToRefreshStickyHeadersListView checkListView;
    private ChecksListAdapter checksListAdapter;
    /**
     * Mirrors what showEmptyViewContent last applied, so the empty message can be restored after
     * recreation.
     */
    private boolean isEmptyViewContentVisible;
    private BroadcastReceiver broadcastReceiver;
    /**
     * True from fetchAllChecks until a response is handled or launchDetailsActivity cancels the
     * requests; onResume refetches while it is still true.
     */
    private boolean isFetching;
    /**
     * Set when a fetch follows a successful modify; it makes the next fetch result keep the
     * current filter unless that filter would show nothing.
     */
    private boolean isFetchingAfterModify;
    /**
     * False until the first fetch ends, whether it succeeds or fails; onResume fetches while it is
     * false.
     */
    private boolean isInitialFetchFinished;
    /**
     * Decides whether a network error shows the empty-list message: the message appears only if
     * some earlier fetch succeeded.
     */
    private boolean hasAtLeastOneSuccessfulFetch;
    private BroadcastReceiver checkModificationReceiver;
    /**
     * Set when a modify broadcast arrives while the fragment is not resumed, so onResume knows to
     * refetch.
     */
    private boolean checkContentChanged;
    private SearchView searchView;
    /**
     * True while the search action view is expanded; it changes what onClick and onItemClick do.
     */
    private boolean isSearching;
    private MenuItem menuSearchItem;

    public static ChecksFragment newInstance() {
        return new ChecksFragment();
    }

    public ChecksFragment() {
        // Injection runs in the constructor, so cyleniaClient is set before onCreate.
        CyleniaApplication.getDaggerComponent().inject(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the search item is added.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupActionBar();
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater,
                                       @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        // The root layout and checkListItems have to exist before the state restore below, which
        // appends restored items to this new empty list.
        rootLayout = createRootLayout();
        checkListItems = new ArrayList<>();
        progressIndicator = (ProgressIndicator) rootLayout.findViewById(R.id.progress_indicator);

        setupActionBar();

        bottomToolsContainer = rootLayout.findViewById(R.id.tools_container);

        emptyView = createEmptyListView(inflater, rootLayout);
        checkListView = (PullToRefreshStickyHeadersListView) rootLayout.findViewById(R.id.ptr_checks_list);
        checkListView.setEmptyView(emptyView);
        checkListView.setDivider(null);

        // Pull to Refresh listener
        Utility.setupPullToRefreshLabels(getContext(), checkListView.getLoadingLayoutProxy());
        // Each pull sends a tracking event and a new fetch; the result is handled in
        // onReceiveBroadcast.
        checkListView.setOnRefreshListener(refreshView -> {
            TrackingClient.sendEvent("outage", "pull-to-refresh", "");
            fetchAllChecks();
        });

        // Restore instance state if needed.
        int selectedSegmentedControlPos = ChecksListSegmentedControl.SEGMENTED_CONTROL_ALL_POSITION;
        // On recreation the fetch flags, the items and the selected filter come back from the
        // bundle; otherwise the fields keep their defaults and the filter starts on All.
        if (savedInstanceState != null) {
            hasAtLeastOneSuccessfulFetch = savedInstanceState.getBoolean(STATE_HAS_AT_LEAST_ONE_SUCCESSFUL_FETCH);
            isEmptyViewContentVisible = savedInstanceState.getBoolean(STATE_IS_EMPTY_VIEW_CONTENT_VISIBLE);
            isFetching = savedInstanceState.getBoolean(STATE_IS_FETCHING);
            isFetchingAfterModify = savedInstanceState.getBoolean(STATE_IS_FETCHING_AFTER_MODIFY);
            isInitialFetchFinished = savedInstanceState.getBoolean(STATE_IS_INITIAL_FETCH_FINISHED);
            restoreChecksInstanceState(savedInstanceState);
            selectedSegmentedControlPos = savedInstanceState.getInt(STATE_SELECTED_SEGMENTED_CONTROL_ITEM, ChecksListSegmentedControl.SEGMENTED_CONTROL_ALL_POSITION);
        }

        // Add elements to ListView.
        final ItemClickListener itemClickListener = new ItemClickListener(getContext());
        checksListAdapter = new ChecksListAdapter(getContext(), itemClickListener);
        // The adapter gets the restored items before it is attached to the list, so the previous
        // rows show again without waiting for a fetch.
        checksListAdapter.update(checkListItems);

        showEmptyViewContent(isEmptyViewContentVisible);
        // A fetch that was running when the state was saved shows the spinner again; onResume then
        // sends a new request because isFetching is still true.
        if (isFetching) {
            showProgressIndicatorAndDisablePullToRefresh();
        } else {
            hideProgressIndicatorAndEnablePullToRefresh();
        }
        checkListView.setAdapter(checksListAdapter);

        // Show segmented control.
        final Resources res = getResources();
        final List<String> labels = Arrays.asList(res.getString(R.string.segment_button_all),
                res.getString(R.string.segment_button_up),
                res.getString(R.string.segment_button_down),
                res.getString(R.string.segment_button_paused));
        // The segmented control gets the adapter and this fragment as its click listener, so
        // segment taps reach onClick.
        segmentedControl = new ChecksListSegmentedControl(
                getContext(),
                rootLayout,
                getActivity(),
                labels,
                checksListAdapter,
                this);
        segmentedControl.updateDataReference(checksListAdapter);
        segmentedControl.selectItem(selectedSegmentedControlPos);

        // Applies the restored filter to the adapter so the rows match the selected segment.
        checksListAdapter.setDisplayType(determineAdapterDisplayType(selectedSegmentedControlPos), false);
        updateBottomToolsContainerVisibility();
        updatePullToRefreshMode();
        updateBottomToolbar();
        // Registered here rather than in onStart so that modify results still arrive while the
        // fragment is stopped; onReceiveBroadcast then only records that the content changed.
        registerCheckModificationReceiver();

        return rootLayout;
    }

    /**
     * Inflates the list empty view.
     *
     * @param inflater  Layout inflater
     * @param parent    Parent layout
     * @return Empty view layout
     */
    private ViewGroup createEmptyListView(LayoutInflater inflater, ViewGroup parent) {
        // The view is inflated without attaching it to the parent; the list view shows it through
        // setEmptyView when the adapter has no rows.
        final ViewGroup empty = (ViewGroup) inflater.inflate(R.layout.check_list_empty, parent, false);

        final TextView titleView = (TextView) empty.findViewById(R.id.no_checks_title);
        titleView.setTypeface(CyleniaTypeface.getInstance(getContext()).bold());

        final TextView descriptionView = (TextView) empty.findViewById(R.id.no_checks_description);
        descriptionView.setTypeface(CyleniaTypeface.getInstance(getContext()).roman());
        // Web addresses in the description become tappable, and LinkMovementMethod is what makes
        // those links respond to touch.
        Linkify.addLinks(descriptionView, Linkify.WEB_URLS);
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        return empty;
    }

    /**
     * Setup action bar.
     */
    private void setupActionBar() {
        // The cast assumes the host is an AppCompatActivity; a host without a support action bar
        // is skipped by the null check.
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Uptime & Transaction");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so modify results are received for the
        // whole life of the fragment and not only while it is visible.
        unregisterCheckModificationReceiver();
    }

    /**
     * Maps a segment position to an adapter filter; any position that is not Up, Down or Paused
     * falls back to ALL_CHECKS.
     */
    private ChecksListAdapter.DisplayType determineAdapterDisplayType(int segmentedControlPosition) {
        ChecksListAdapter.DisplayType type;
        switch (segmentedControlPosition) {
            case ChecksListSegmentedControl.SEGMENTED_CONTROL_UP_POSITION:
                type = ChecksListAdapter.DisplayType.UP_CHECKS;
                break;
            case ChecksListSegmentedControl.SEGMENTED_CONTROL_DOWN_POSITION:
                type = ChecksListAdapter.DisplayType.DOWN_CHECKS;
                break;
            case ChecksListSegmentedControl.SEGMENTED_CONTROL_PAUSED_POSITION:
                type = ChecksListAdapter.DisplayType.PAUSED_CHECKS;
                break;
            default:
                type = ChecksListAdapter.DisplayType.ALL_CHECKS;
        }
        return type;
    }

    /**
     * Gson returns null for a missing key, so each list is added only if present. Regular items go
     * in first, then transaction items, and the sort by name brings them back into one list.
     */
    private void restoreChecksInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            final String regularChecksJson = savedInstanceState.getString(STATE_REGULAR_CHECK_ITEMS);
            final String tmsChecksJson = savedInstanceState.getString(STATE_TMS_CHECK_ITEMS);
            final Gson gson = new Gson();
            final List<TmsCheckItem> tmsCheckItems = gson.fromJson(
                    tmsChecksJson, new TypeToken<List<TmsCheckItem>>(){}.getType());
            final List<RegularCheckItem> regularCheckItems = gson.fromJson(
                    regularChecksJson, new TypeToken<List<RegularCheckItem>>(){}.getType());

            if (regularCheckItems != null) {
                checkListItems.addAll(regularCheckItems);
            }
            if (tmsCheckItems != null) {
                checkListItems.addAll(tmsCheckItems);
            }
            Collections.sort(checkListItems, new CheckListItemNameComparator());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Keeps the root layout visible each time the fragment starts.
        rootLayout.setVisibility(View.VISIBLE);

        // Subscribe to request notifications
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceiveBroadcast(intent);
            }
        };

        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(broadcastReceiver,
                        new IntentFilter(CyleniaService.ACTION_GetCheckList)
        );

    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(broadcastReceiver);
    }

    /**
     * Handles both actions. While resumed, an OK response goes to the matching success handler,
     * and authorization or network errors go to their handlers; any other status is dropped. While
     * not resumed, only a modify result is recorded, through checkContentChanged.
     */
    protected void onReceiveBroadcast(Intent intent) {
        if (isResumed()) {

            if (CyleniaService.ACTION_GetCheckList.equals(intent.getAction())
                    || CyleniaService.ACTION_ModifyChecks.equals(intent.getAction())) {

                // The casts below assume the factory returns GetCheckListResponse or
                // ModifyChecksResponse to match the response action.
                final CyleniaResponse response = CyleniaResponseFactory.createResponse(intent);

                if (response.getStatus() == CyleniaResponse.CyleniaResponseStatus.OK) {

                    if (CyleniaService.ACTION_GetCheckList.equals(response.getAction())) {
                        onGetCheckListRequestSucceed((GetCheckListResponse) response);
                    } else if (CyleniaService.ACTION_ModifyChecks.equals(response.getAction())) {
                        final boolean allUpdated = ((ModifyChecksResponse) response).areAllChecksUpdated();
                        onModifyChecksRequestSucceed(allUpdated);
                    }

                } else if (response.getStatus() == CyleniaResponse.CyleniaResponseStatus.AUTHORIZATION_ERROR) {
                    onAnyCyleniaRequestAuthorizationError();
                } else if (response.getStatus() == CyleniaResponse.CyleniaResponseStatus.NETWORK_ERROR) {
                    onAnyCyleniaRequestNetworkError();
                }
            }
        } else {
            if (CyleniaService.ACTION_ModifyChecks.equals(intent.getAction())) {
                // A check-list result that arrives now is dropped; the stored isFetching flag
                // makes onResume fetch again.
                checkContentChanged = true;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AccountChangedEvent event) {
        // An account change shows the spinner and refetches without first clearing the list,
        // unlike postAccountSelected.
        showProgressIndicatorAndDisablePullToRefresh();
        fetchAllChecks();
    }

    @Override
    public void onResume() {
        super.onResume();

        TrackingClient.setPage("checks-list");

        // a fetch still running may have had its response while not resumed (ignored or missed): fetch again
        if (!isInitialFetchFinished || isFetching || checkContentChanged) {
            showProgressIndicatorAndDisablePullToRefresh();
            fetchAllChecks();
        }
    }

    private void registerCheckModificationReceiver() {
        final IntentFilter filter = new IntentFilter(CyleniaService.ACTION_ModifyChecks);

        // A view created again replaces the receiver of the view before.
        unregisterCheckModificationReceiver();

        // Create BroadcastReceiver instance.
        checkModificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReceiveBroadcast(intent);
            }
        };

        // Register BroadcastReceiver instance.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(checkModificationReceiver, filter);
    }

    /**
     * Unregisters the intent receiver for check modification request.
     */
    private void unregisterCheckModificationReceiver() {
        // Also called from registerCheckModificationReceiver before the first receiver exists,
        // when checkModificationReceiver is still null.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(checkModificationReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle saveState) {
        super.onSaveInstanceState(saveState);
        // The selected segment position is saved so that onCreateView can restore the same filter.
        saveChecksInstanceState(saveState);
        saveState.putBoolean(STATE_HAS_AT_LEAST_ONE_SUCCESSFUL_FETCH, hasAtLeastOneSuccessfulFetch);
        saveState.putBoolean(STATE_IS_EMPTY_VIEW_CONTENT_VISIBLE, isEmptyViewContentVisible);
        saveState.putBoolean(STATE_IS_FETCHING, isFetching);
        saveState.putBoolean(STATE_IS_FETCHING_AFTER_MODIFY, isFetchingAfterModify);
        saveState.putBoolean(STATE_IS_INITIAL_FETCH_FINISHED, isInitialFetchFinished);
        saveState.putBoolean(STATE_PROGRESS_INDICATOR, progressIndicator.isShown());
        saveState.putInt(STATE_SELECTED_SEGMENTED_CONTROL_ITEM, segmentedControl.getSelectedItem());
    }

    /**
     * Splits the list by item type so that each JSON array can be deserialized back into its
     * concrete class. Any item whose type is not the transaction type is cast to RegularCheckItem.
     */
    private void saveChecksInstanceState(Bundle saveState) {
        final List<TmsCheckItem> tmsItems = new ArrayList<>();
        final List<RegularCheckItem> regularItems = new ArrayList<>();

        for (CheckListItem item : checkListItems) {
            if (item.getType().equals(TmsCheckItem.TMS_CHECK_TYPE)) {
                tmsItems.add((TmsCheckItem) item);
            } else {
                regularItems.add((RegularCheckItem) item);
            }
        }

        final Gson gson = new Gson();
        saveState.putString(STATE_TMS_CHECK_ITEMS, gson.toJson(tmsItems));
        saveState.putString(STATE_REGULAR_CHECK_ITEMS, gson.toJson(regularItems));
    }

    /**
     * Built in code with match_parent on both axes and the screen background color, then filled
     * from the check-list layout.
     */
    private RelativeLayout createRootLayout() {
        final RelativeLayout rootLayout = new RelativeLayout(getContext());
        rootLayout.setBackgroundResource(R.color.screen_background);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.activity_checks_list, rootLayout, true);
        return rootLayout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.checks_list, menu);

        menuSearchItem = menu.findItem(R.id.menu_search);
        // Each change to the query text filters the adapter straight away; submitting the query
        // does nothing extra but returns true to mark it handled.
        searchView = (SearchView) menuSearchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_checks_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                checksListAdapter.filter(newText);
                return true;
            }
        });

        menuSearchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search hides the keyboard, turns pull-to-refresh back on, clears the
                // query, and gives the adapter the full list again to undo the filtering.
                searchView.clearFocus();
                InputMethodManager imm =
                        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                }

                checkListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                searchView.setQuery("", false);
                checksListAdapter.update(checkListItems);

                isSearching = false;
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Opening the search disables pull-to-refresh, so a pull on the filtered list
                // cannot start a fetch.
                showKeyboard(searchView);

                checkListView.setMode(PullToRefreshBase.Mode.DISABLED);

                isSearching = true;
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void showKeyboard(final View keyboardInputReceiver) {
        // Posted to the view's queue so that focus and the keyboard request run after the expanded
        // action view is laid out.
        keyboardInputReceiver.post(() -> {
            keyboardInputReceiver.requestFocus();
            InputMethodManager imm =
                    (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(keyboardInputReceiver, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    @Override
    public void postAccountSelected() {
        clearChecksAndUpdateViews();
        showProgressIndicatorAndDisablePullToRefresh();
        fetchAllChecks();
    }

    /**
     * The segment views are matched by their ids, which are compared with the position constants.
     * A matching tap changes the adapter filter and the selection, then reapplies any active
     * search query to the newly filtered rows.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == ChecksListSegmentedControl.SEGMENTED_CONTROL_ALL_POSITION
                || v.getId() == ChecksListSegmentedControl.SEGMENTED_CONTROL_UP_POSITION
                || v.getId() == ChecksListSegmentedControl.SEGMENTED_CONTROL_DOWN_POSITION
                || v.getId() == ChecksListSegmentedControl.SEGMENTED_CONTROL_PAUSED_POSITION) {
            checksListAdapter.setDisplayType(determineAdapterDisplayType(v.getId()), true);
            segmentedControl.selectItem(v.getId());

            if (isSearching) {
                checksListAdapter.filter(searchView.getQuery().toString());
            }
        }
    }

    private void fetchAllChecks() {
        // The flag is set before sending, so state saved while the request is in flight restores
        // the spinner and onResume refetches.
        isFetching = true;
        final GetCheckListRequest request = new GetCheckListRequest();
        cyleniaClient.send(getContext(), request);
    }

    /**
     * While searching with an empty query, a tap closes the search instead of opening details;
     * with a non-empty query, or outside search, the tapped check opens.
     */
    public void onItemClick(CheckListItem checkListItem) {
        if (!isSearching) {
            launchDetailsActivity(checkListItem);
        } else {
            if (searchView.getQuery().length() != 0) {
                launchDetailsActivity(checkListItem);
            } else {
                menuSearchItem.collapseActionView();
            }
        }
    }

    private void launchDetailsActivity(CheckListItem checkListItem) {
        // Regular checks cancel any pending requests and clear the fetch flags before opening
        // their screen, so a late result does not change the list in the background. The Check is
        // passed as JSON under the "check" extra. Transaction items pass only their id and paused
        // state.
        if (!checkListItem.getType().equals(TmsCheckItem.TMS_CHECK_TYPE)) {
            // Cancel any current request to update checks.
            cyleniaClient.cancelCurrentAndPendingRequests(getContext());
            isFetching = false;
            isFetchingAfterModify = false;
            checkListView.onRefreshComplete();

            // Launch details activity with the check.
            final Check check = ((RegularCheckItem) checkListItem).getCheck();
            final Intent goToCheckDetailsScreen = new Intent(getContext(), CheckDetailsActivity.class);
            Gson gson = new Gson();
            goToCheckDetailsScreen.putExtra("check", gson.toJson(check));
            startActivity(goToCheckDetailsScreen);
        } else {
            TmsCheckDetailsActivity.start(getContext(),
                    checkListItem.getId(),
                    checkListItem.isPaused());
        }
    }

    private AlphaAnimation createBottomBarAnimation(int visibility, final View view) {
        // Example: VISIBLE gives a fade from alpha 0 to 1 over 300 ms; any other value gives a
        // fade from 1 to 0. The view's visibility is set only when the animation ends.
        final float toAlpha = (visibility == View.VISIBLE) ? 1.0f : 0.0f;
        final float fromAlpha = (1.0f == toAlpha) ? 0.0f : 1.0f;
        final AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(visibility);
            }
        });

        return animation;
    }

    /**
     * The adapter and the segmented control get the emptied list so that both show nothing while
     * the next fetch runs.
     */
    private void clearChecksAndUpdateViews() {
        checkListItems.clear();
        checksListAdapter.update(checkListItems);
        segmentedControl.updateDataReference(checksListAdapter);
    }

    private void showNetworkErrorDialog() {
        final Resources res = getResources();
        MessageDialogFragment.show(getFragmentManager(),
                res.getString(R.string.message_network_error_title),
                res.getString(R.string.message_network_error_description));
    }

    private void showNotAllChecksUpdatedDialog() {
        final Resources res = getResources();
        MessageDialogFragment.show(getFragmentManager(),
                res.getString(R.string.message_checks_incomplete_update_title),
                res.getString(R.string.message_checks_incomplete_update_description));
    }

    /**
     * Pull-to-refresh is disabled while the spinner shows, so a pull cannot start a second fetch
     * at the same time.
     */
    private void showProgressIndicatorAndDisablePullToRefresh() {
        checkListView.setMode(PullToRefreshBase.Mode.DISABLED);
        progressIndicator.show();
    }

    private void hideProgressIndicatorAndEnablePullToRefresh() {
        progressIndicator.hide();
        checkListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void hidePullToRefreshIfVisible() {
        // The null check allows this to be called when the list view has not been created.
        if (checkListView != null && checkListView.isRefreshing()) {
            checkListView.onRefreshComplete();
        }
    }

    private void updateLastRefreshDateLabel() {
        checkListView.getLoadingLayoutProxy().setLastUpdatedLabel(
                Utility.getPullToRefreshFormattedCurrentTime(getContext()));
    }

    private void updatePullToRefreshMode() {
        checkListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    private void updateBottomToolbar() {
        // Fades the segment container in only when it is INVISIBLE; any other visibility is left
        // as it is.
        if (View.INVISIBLE == segmentedControl.mSegmentContainer.getVisibility()) {
            segmentedControl.mSegmentContainer.startAnimation(
                    createBottomBarAnimation(View.VISIBLE, segmentedControl.mSegmentContainer));
        }
    }

    private void updateBottomToolsContainerVisibility() {
        // The filter toolbar is removed from the layout while there are no checks.
        if (checkListItems.size() > 0) {
            bottomToolsContainer.setVisibility(View.VISIBLE);
        } else {
            bottomToolsContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all fetch flags, rebuilds the sorted list from the response, and updates the empty
     * view, the toolbar and the adapter. It then decides whether the filter goes back to All, and
     * finally restores pull-to-refresh and updates the last-refreshed label.
     */
    private void onGetCheckListRequestSucceed(GetCheckListResponse checksListResponse) {
        hasAtLeastOneSuccessfulFetch = true;
        isFetching = false;
        isInitialFetchFinished = true;
        checkContentChanged = false;

        checkListItems = sortedCheckListItemsFromChecksAndRecipes(
                checksListResponse.getChecks(), checksListResponse.getRecipes());

        if (checkListItems.size() == 0) {
            showEmptyViewContent(true);
        } else {
            showEmptyViewContent(false);
        }

        updateBottomToolsContainerVisibility();

        checksListAdapter.update(checkListItems);

        // Example: with Down selected, a user pauses the only down check. The fetch after the
        // modify shows zero Down rows, so the filter switches to All; if some Down checks
        // remained, Down would stay selected.
        if (isFetchingAfterModify) {
            // If there are no results for the selected item, go back to "All".
            if (checksListAdapter.getCount() == 0 &&
                    checksListAdapter.getCurrentDisplayType() != ChecksListAdapter.DisplayType.ALL_CHECKS) {
                segmentedControl.selectItem(ChecksListSegmentedControl.SEGMENTED_CONTROL_ALL_POSITION);
                checksListAdapter.setDisplayType(ChecksListAdapter.DisplayType.ALL_CHECKS, false);
            }
        } else {
            // On a regular fetch, always go back to "All".
            if (checksListAdapter.getCurrentDisplayType() != ChecksListAdapter.DisplayType.ALL_CHECKS) {
                segmentedControl.selectItem(ChecksListSegmentedControl.SEGMENTED_CONTROL_ALL_POSITION);
                checksListAdapter.setDisplayType(ChecksListAdapter.DisplayType.ALL_CHECKS, false);
            }
        }

        // Cleared here so the next fetch that is not a modify follows the reset-to-All rule again.
        isFetchingAfterModify = false;
        segmentedControl.updateDataReference(checksListAdapter);
        hideProgressIndicatorAndEnablePullToRefresh();
        hidePullToRefreshIfVisible();
        updateLastRefreshDateLabel();
    }

    private ArrayList<CheckListItem> sortedCheckListItemsFromChecksAndRecipes(List<Check> regularChecks, List<TmsRecipe> recipes) {
        // Sized to hold both inputs. Regular checks are added first, then recipes, and the sort by
        // name mixes the two types together.
        final ArrayList<CheckListItem> checkListItems = new ArrayList<>(regularChecks.size() + recipes.size());

        for (final Check check : regularChecks) {
            checkListItems.add(new RegularCheckItem(check));
        }

        for (final TmsRecipe recipe : recipes) {
            checkListItems.add(new TmsCheckItem(recipe));
        }

        Collections.sort(checkListItems, new CheckListItemNameComparator());

        return checkListItems;
    }

    private void onModifyChecksRequestSucceed(boolean areAllChecksUpdated) {
        // The modify result starts a fresh fetch; isFetchingAfterModify makes its result keep the
        // current filter where possible.
        isFetching = true;
        isFetchingAfterModify = true;

        fetchAllChecks();

        // A partial update is still refetched, and a dialog is added to tell the user that some
        // checks did not change.
        if (!areAllChecksUpdated) {
            showNotAllChecksUpdatedDialog();
        }
    }

    /**
     * Handles any authorization errors received from any of the Cylenia requests.
     */
    private void onAnyCyleniaRequestAuthorizationError() {
        // The flags are cleared so that onResume does not keep refetching after the user is sent
        // to LandingActivity.
        isFetching = false;
        isFetchingAfterModify = false;
        isInitialFetchFinished = true;

        final Intent i = new Intent(getContext(), LandingActivity.class);
        startActivity(i);
    }

    /**
     * Handles any network errors received from any of the Cylenia requests.
     */
    private void onAnyCyleniaRequestNetworkError() {
        isFetching = false;
        isFetchingAfterModify = false;
        isInitialFetchFinished = true;

        // The empty view's message is shown only if an earlier fetch succeeded; before any success
        // the empty view stays blank behind the error dialog.
        showEmptyViewContent(hasAtLeastOneSuccessfulFetch);
        hideProgressIndicatorAndEnablePullToRefresh();
        hidePullToRefreshIfVisible();
        updateLastRefreshDateLabel();
        showNetworkErrorDialog();
    }

    /**
     * Shows or hides the content within the empty view (e.g. "No checks" message).
     *
     * @param value True if the empty view content should be made visible, false otherwise.
     */
    private void showEmptyViewContent(boolean value) {
        // Recorded so that onSaveInstanceState keeps what the empty view showed.
        isEmptyViewContentVisible = value;

        if (value) {
            emptyView.findViewById(R.id.empty_text).setVisibility(View.VISIBLE);
            emptyView.findViewById(R.id.empty_image).setVisibility(View.VISIBLE);
            emptyView.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.cylenia_yellow));
        } else {
            emptyView.findViewById(R.id.empty_text).setVisibility(View.INVISIBLE);
            emptyView.findViewById(R.id.empty_image).setVisibility(View.INVISIBLE);
            emptyView.setBackgroundColor(ColorUtils.getColor(getContext(), R.color.screen_background));
        }
    }

    /**
     * Handles row taps from raw touch events rather than click callbacks: it tracks the pressed
     * state and counts a tap only if the touch moved less than the touch slop and lasted less than
     * the timeout. It always returns true, so it consumes every event it gets.
     */
    private class ItemClickListener implements View.OnTouchListener {
        private static final int CLICK_TIMEOUT_IN_MILLIS = 500;
        private final int touchSlop;

        private float downY;

        /**
         * @param context Current context
         */
        ItemClickListener(Context context) {
            // The touch slop is a distance in pixels scaled for the device, so the movement
            // allowed for a tap depends on screen density.
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Clear the pressed state when the event time exceeds CLICK_TIMEOUT_IN_MILLIS.
            if ((event.getEventTime() - event.getDownTime()) > CLICK_TIMEOUT_IN_MILLIS) {
                view.setPressed(false);
            }

            final int action = event.getActionMasked();
            final ChecksListAdapter.ViewHolder holder = (ChecksListAdapter.ViewHolder) view.getTag();
            // The row's ViewHolder tag is looked up for every event, so the item under the finger
            // is the adapter item at the holder's current position.
            final CheckListItem checkListItem = checksListAdapter.getItem(holder.getPosition());

            if (action == MotionEvent.ACTION_DOWN) {
                downY = event.getY();
                view.setPressed(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                view.setPressed(false);

                // Check if the touch was lifted (not cancelled), if the move distance is less than
                // the touch slop and if the event time is less than the timeout.
                if (action == MotionEvent.ACTION_UP && Math.abs(downY - event.getY()) < touchSlop &&
                        (event.getEventTime() - event.getDownTime()) < CLICK_TIMEOUT_IN_MILLIS) {
                    onItemClick(checkListItem);
                }
            }

            return true;
        }
    }
}
