/*
 * Shows the account's outages in a pull-to-refresh expandable list. A loader with ID 0 fetches
 * them, and onLoadFinished picks an empty-state message. It then rebuilds outagesListCells in
 * place as section headers, single outage cells and group cells, notifies the adapter that shares
 * that list, and expands every group. Pulling to refresh restarts the same loader, and onResume
 * may show a one-time push-notification dialog. The list view, adapter, empty layout and progress
 * indicator are all set up in onCreateView before the loader starts, because the loader callbacks
 * use them.
 */
package com.cylenia.android.pingdomapp.ui.outagelist;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.events.UpdateBadgeEvent;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.service.tracking.TrackingClient;
import com.cylenia.android.pingdomapp.settings.SettingsManager;
import com.cylenia.android.pingdomapp.store.ContactRecord;
import com.cylenia.android.pingdomapp.store.ContactStore;
import com.cylenia.android.pingdomapp.store.CyleniaDBHelper;
import com.cylenia.android.pingdomapp.ui.BaseFragment;
import com.cylenia.android.pingdomapp.ui.MessageDialogFragment;
import com.cylenia.android.pingdomapp.ui.ProgressIndicator;
import com.cylenia.android.pingdomapp.ui.SetPushDialogFragment;
import com.cylenia.android.pingdomapp.utility.Utility;
import com.cylenia.android.prime.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;

public class OutagesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<OutagesLoaderResult> {

    public static final String TAG = OutagesFragment.class.getSimpleName();
    /**
     * The same list object the adapter reads; it is cleared and refilled, never replaced, so the
     * adapter keeps seeing the current cells.
     */
    private List<Object>                         outagesListCells;
    private PullToRefreshExpandableListView      outagesExpandableListView;
    private OutagesExpandableListAdapter         outagesExpandableListAdapter;
    private EmptyOutagesLayout                   emptyOutagesLayout;
    private ProgressIndicator                    progressIndicator;
    /**
     * Filled by the Dagger injection in the constructor, so it is set before any lifecycle
     * callback reads it.
     */
    @Inject CyleniaClient cyleniaClient;

    public static OutagesFragment newInstance() {
        return new OutagesFragment();
    }

    public OutagesFragment() {
        CyleniaApplication.getDaggerComponent().inject(this);
    }

    @Override
    public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupActionBar();
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {
        ViewGroup rootLayout = createRootLayout();

        // Setup List and Status Layout
        outagesListCells = new ArrayList<Object>();
        emptyOutagesLayout = new EmptyOutagesLayout(getContext());
        // Takes the standard empty-view ID and starts blank until a load result picks a message.
        emptyOutagesLayout.setId(android.R.id.empty);
        emptyOutagesLayout.showBlank();
        // Setup Expandable Adapter
        outagesExpandableListAdapter = new OutagesExpandableListAdapter(getContext(), outagesListCells);

        outagesExpandableListView = (PullToRefreshExpandableListView) rootLayout.findViewById(R.id.pull_refresh_expandable_list);
        outagesExpandableListView.setEmptyView(emptyOutagesLayout);
        outagesExpandableListView.setChildDivider(null);
        outagesExpandableListView.setDivider(null);
        outagesExpandableListView.getRefreshableView().setAdapter(outagesExpandableListAdapter);
        // The adapter is passed as both the child and the group click handler, so its onChildClick
        // and onGroupClick decide what taps do.
        outagesExpandableListView.OnChildClickListener(outagesExpandableListAdapter);
        outagesExpandableListView.OnGroupClickListener(outagesExpandableListAdapter);


        Utility.setupPullToRefreshLabels(getContext(), outagesExpandableListView.getLoadingLayoutProxy());
        // Restarting discards the previous load and calls onCreateLoader again; because the list
        // is refreshing at that point, the full-screen spinner stays hidden and the pull indicator
        // shows progress.
        outagesExpandableListView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ExpandableListView>) refreshView -> {
            TrackingClient.sendEvent("outage", "pull-to-refresh", "");
            getLoaderManager().restartLoader(0, null, this);
        });

        progressIndicator  = (ProgressIndicator) rootLayout.findViewById(R.id.progress_indicator);
        // Must come after progressIndicator and the list view are assigned, because onCreateLoader
        // reads both.
        getLoaderManager().initLoader(0, null, this);

        return rootLayout;
    }

    private RelativeLayout createRootLayout() {
        RelativeLayout rootLayout = new RelativeLayout(getContext());
        rootLayout.setBackgroundResource(R.color.screen_background);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.activity_outages_list, rootLayout, true);
        return rootLayout;
    }

    private void setupActionBar() {
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle("Issues");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        TrackingClient.setPage("outages-list");

        // Show first time message
        Context appContext = getContext().getApplicationContext();
        SharedPreferences preferences = appContext.getSharedPreferences("MyPreferences",
                                                                        Context.MODE_PRIVATE);

        String hasLoggedInPrefName = "hasLoggedIn";

        // The prompt applies only outside the new alerting mode. The flag is written before the
        // dialog shows, so the dialog appears at most once. If a registered contact already
        // exists, the flag stays unset and the check repeats on the next resume.
        if(!SettingsManager.getInstance().isNewAlerting(appContext)) {
            boolean hasLoggedIn = preferences.getBoolean(hasLoggedInPrefName, false);
            if (!hasLoggedIn) {
                if (!isNotificationContactSet()) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean(hasLoggedInPrefName, true);
                    editor.apply();

                    showFirstTimeMessage();
                }
            }
        }
    }

    protected boolean isNotificationContactSet() {
        // Returns true at the first registered contact of the current account; an account with no
        // contacts gives false.
        long accountId = cyleniaClient.getCurrentAccount().getId();
        Context appContext = getContext().getApplicationContext();

        ContactStore contactStore = new ContactStore(CyleniaDBHelper.getInstance(appContext));
        for (ContactRecord rec : contactStore.retrieveAll(accountId)) {
            if (rec.isRegistered()) {
                return true;
            }
        }

        return false;
    }

    protected void showFirstTimeMessage() {
        new SetPushDialogFragment().show(getFragmentManager(), "Notification Dialog");
    }

    private void hidePullToRefreshIfVisible() {
        if (outagesExpandableListView.isRefreshing()) {
            outagesExpandableListView.onRefreshComplete();
        }
    }

    private void updateLastRefreshDateLabel() {
        outagesExpandableListView.getLoadingLayoutProxy()
                .setLastUpdatedLabel(Utility.getPullToRefreshFormattedCurrentTime(getContext()));
    }

    private void updateOutageItemCells(int numberOfChecks, List<OutageItem> result) {
        // Reset the list
        outagesListCells.clear();

        Resources res = getResources();

        // Find the different types of outage items and group "recently down" items
        OutageGroupCreator groupCreator = new OutageGroupCreator();
        List<OutageItem> currentlyDownOutageItems = groupCreator.extractCurrentlyDownOutages(result);
        // Posted on every rebuild, including a count of zero.
        EventBus.getDefault().post(new UpdateBadgeEvent(currentlyDownOutageItems.size()));

        List<ArrayList<OutageItem>> recentlyDownOutageGroups = groupCreator.createRecentlyDownOutageGroups(result);

        // Create the currently down section
        if (currentlyDownOutageItems.size() > 0) {
            // The right-hand text is down/total; for example, 2 outages across 10 checks gives
            // "2/10".
            OutagesListSectionHeaderCell currentlyDownTitle = new
                    OutagesListSectionHeaderCell(res.getString(R.string.outages_list_currently_down_headline),
                    currentlyDownOutageItems.size() + "/" + numberOfChecks, OutagesListCell.CellType.CURRENTLY_DOWN);
            outagesListCells.add(currentlyDownTitle);

            for (OutageItem item : currentlyDownOutageItems) {
                OutagesListCell outageCell = new OutagesListCell(item, OutagesListCell.CellType.CURRENTLY_DOWN, false);
                outagesListCells.add(outageCell);
            }
        } else if(recentlyDownOutageGroups.size() > 0) {
            // If recently down section exists but currently down does not, add a current down section with no issues text.
            OutagesListSectionHeaderCell currentlyDownTitle = new
                    OutagesListSectionHeaderCell(res.getString(R.string.outages_list_currently_down_headline),
                    currentlyDownOutageItems.size() + "/" + numberOfChecks, OutagesListCell.CellType.CURRENTLY_DOWN);
            outagesListCells.add(currentlyDownTitle);
            // With nothing down but recent groups present, the header reads "0/total" and one
            // ONGOING_EMPTY cell with a null item fills the section.
            OutagesListCell outageCell = new OutagesListCell(null, OutagesListCell.CellType.ONGOING_EMPTY, false);
            outagesListCells.add(outageCell);
        }

        // Add Recently Down groups
        if (recentlyDownOutageGroups.size() > 0) {
            // Add the recently down section header
            OutagesListSectionHeaderCell recentlyDownTitle = new
                    OutagesListSectionHeaderCell(res.getString(R.string.outages_list_recently_down_headline),
                    "", OutagesListCell.CellType.RECENTLY_DOWN);
            // If both lists are empty, the cell list stays empty and the list's empty view is
            // shown instead.
            outagesListCells.add(recentlyDownTitle);
            ArrayList<Object> cells = createOutageGroupAndItemCells(recentlyDownOutageGroups);
            outagesListCells.addAll(cells);
        }
    }

    private void expandAllOutageGroups() {
        int allCellsCount = outagesListCells.size();
        // An index here equals a group position, because each entry of this list is one group in
        // the adapter.
        for (int i = 0; i < allCellsCount; i++) {
            if (outagesListCells.get(i) instanceof OutagesListGroupCell) {
                outagesExpandableListView.getRefreshableView().expandGroup(i);
            }
        }
    }

    private ArrayList<Object> createOutageGroupAndItemCells(List<ArrayList<OutageItem>> outageItemGroups) {
        ArrayList<Object> outageCells = new ArrayList<Object>();

        for (ArrayList<OutageItem> outageItemGroup : outageItemGroups) {
            // Groups of two or more become one expandable group cell whose children get true as
            // third argument, and a single-item group becomes a plain outage cell with false. Each
            // group must hold at least one item, since get(0) is read.
            if (outageItemGroup.size() > 1) {
                List<OutagesListCell> children = new ArrayList<OutagesListCell>();
                for (OutageItem outageItem : outageItemGroup) {
                    children.add(new OutagesListCell(outageItem, OutagesListCell.CellType.RECENTLY_DOWN, true));
                }
                outageCells.add(new OutagesListGroupCell(children));
            } else {
                outageCells.add(new OutagesListCell(outageItemGroup.get(0), OutagesListCell.CellType.RECENTLY_DOWN, false));
            }
        }
        return outageCells;
    }

    @Override
    public Loader<OutagesLoaderResult> onCreateLoader(int id, Bundle args) {
        // A pull-to-refresh load already shows its own indicator, so the spinner appears only for
        // loads not started by a pull.
        if (!outagesExpandableListView.isRefreshing()) {
            toggleSpinner(View.VISIBLE);
        }

        String username = cyleniaClient.getUsername();
        String password = cyleniaClient.getPassword();
        long accountID = cyleniaClient.getCurrentAccount().getId();
        return new OutagesLoader(getContext(), username, password, accountID);
    }

    private void toggleSpinner(int visibility) {
        // Any value other than VISIBLE hides the spinner; while loading, the list is INVISIBLE
        // rather than GONE.
        if (visibility == View.VISIBLE) {
            progressIndicator.show();
            outagesExpandableListView.setVisibility(View.INVISIBLE);
        } else {
            progressIndicator.hide();
            outagesExpandableListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinished(Loader<OutagesLoaderResult> loader, OutagesLoaderResult result) {
        postHideProgressDialogToHandler();

        int checksCount = result.getChecksCount();
        List<OutageItem> outageItems = result.getOutageItems();
        // An empty-state message is chosen only on success. A failure posts an error dialog, but
        // the cells are still rebuilt from whatever items the result carries.
        if (result.didSucceed()) {
            if (checksCount == 0) {
                emptyOutagesLayout.showNoChecks();
            } else if (outageItems.size() == 0) {
                emptyOutagesLayout.showNoOutages();
            }
        } else {
            postShowLoadErrorDialog();
        }

        // The list must be rebuilt and the adapter notified before expandGroup runs, so the
        // positions being expanded already exist.
        updateOutageItemCells(checksCount, outageItems);
        outagesExpandableListAdapter.notifyDataSetChanged();
        expandAllOutageGroups();
        hidePullToRefreshIfVisible();
        updateLastRefreshDateLabel();
    }

    @Override
    public void onLoaderReset(Loader<OutagesLoaderResult> loader) {

    }

    private void postShowLoadErrorDialog() {
        // Built inside the posted task, so resources and the fragment manager are read only when
        // the task runs.
        postToUi(() -> {
            Resources res = getResources();
            MessageDialogFragment.show(getFragmentManager(),
                                res.getString(R.string.message_network_error_title),
                                res.getString(R.string.message_network_error_description));
        });
    }

    private void postHideProgressDialogToHandler() {
        postToUi(() -> toggleSpinner(View.INVISIBLE));
    }

}
