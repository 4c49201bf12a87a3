/*
 * Shows the details of one failing recipe run: title, tested-from location, the numbered command
 * steps, received headers and an entry to the received HTML. onCreate reads the recipe id,
 * error-start timestamp and optional outage from the intent, builds the layout and starts loader
 * 0. onLoadFinished refills the list shared with CommandStatusesAdapter and takes the HTML,
 * headers and error message from the last command that has HTML. Time labels come from the outage
 * when one was passed and otherwise from the loaded result.
 */
package com.cylenia.android.pingdomapp.ui.tmsoutagetimeline;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.ui.MessageDialogFragment;
import com.cylenia.android.pingdomapp.ui.CyleniaTextView;
import com.cylenia.android.pingdomapp.ui.ProgressDialogFragment;
import com.cylenia.android.pingdomapp.ui.ProgressIndicator;
import com.cylenia.android.pingdomapp.ui.activity.BaseActivity;
import com.cylenia.android.pingdomapp.ui.outagelist.OutageItem;
import com.cylenia.android.pingdomapp.ui.outagetimeline.TaskContentActivity;
import com.cylenia.android.pingdomapp.utility.FileUtils;
import com.cylenia.android.pingdomapp.utility.TimeUtils;
import com.cylenia.android.prime.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class TMSIssueDetailsActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<TmsOutageTimelineResult> {

	private static final String EXTRA_RECIPE_ID = "recipeId";
	private static final String EXTRA_TIMESTAMP = "timestamp";
	private static final String EXTRA_OUTAGE = "outage";

	private ListView mCommandStatusesView;
	private CommandStatusesAdapter mCommandStatusesAdapter;
	/**
	 * Shared with the adapter: it is cleared and refilled in place, never reassigned, so the
	 * adapter keeps seeing it.
	 */
	private List<CommandStatus> mCommandStatuses = new ArrayList<CommandStatus>();
	private long mRecipeId;
	private long mErrorStartUnixTimestamp;
	private View contentHeaderLayout;
	private View contentLayout;

	private String mErrorMessage;
	private String mHeadersString;
	private String mHtml;
	private OutageItem mOutage;
	private TmsOutageTimelineResult mLatestResult;
	private ProgressIndicator progressIndicator;

	/**
	 * Filled by the injection call in onCreate; onCreateLoader reads credentials and the account
	 * from it.
	 */
	@Inject
	CyleniaClient cyleniaClient;
	private Handler mHandler;

	/**
	 * Without an outage extra, updateLabels falls back to the loaded result's timestamp and
	 * duration.
	 */
	public static void start(Context context, long recipeId, long errorStartUnixTimestamp) {
		Intent startIntent = new Intent(context, TMSIssueDetailsActivity.class);
		startIntent.putExtra(EXTRA_RECIPE_ID, recipeId);
		startIntent.putExtra(EXTRA_TIMESTAMP, errorStartUnixTimestamp);
		context.startActivity(startIntent);
	}

	public static void start(Context context, long recipeId, long errorStartUnixTimestamp, OutageItem outage) {
		Intent startIntent = new Intent(context, TMSIssueDetailsActivity.class);
		startIntent.putExtra(EXTRA_RECIPE_ID, recipeId);
		startIntent.putExtra(EXTRA_TIMESTAMP, errorStartUnixTimestamp);
		startIntent.putExtra(EXTRA_OUTAGE, outage);
		context.startActivity(startIntent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inject dependencies
		CyleniaApplication.getDaggerComponent().inject(this);

		// Created on the main thread, so posted runnables run there after the current callback
		// returns; dialog fragment changes are deferred this way out of onLoadFinished.
		mHandler = new Handler();

		// A missing extra defaults to 0, which the loader then uses as the recipe id or timestamp.
		mRecipeId = getIntent().getLongExtra(EXTRA_RECIPE_ID, 0);
		mErrorStartUnixTimestamp = getIntent().getLongExtra(EXTRA_TIMESTAMP, 0);
		mOutage = (OutageItem) getIntent().getSerializableExtra(EXTRA_OUTAGE);

		// The RelativeLayout wrapper lets the progress indicator be added above the inflated
		// content.
		RelativeLayout rootLayout = createRootLayout();
		setContentView(rootLayout);

		mCommandStatusesAdapter = new CommandStatusesAdapter(this,
				mCommandStatuses);
		mCommandStatusesView = (ListView) findViewById(R.id.list_view);

		contentHeaderLayout = findViewById(R.id.tms_issue_details_content_header_layout);
		contentLayout = findViewById(R.id.tms_issue_details_content_layout);

		progressIndicator = new ProgressIndicator(this);
		rootLayout.addView(progressIndicator);
		progressIndicator.show();

		// Set up listview with adapter
		mCommandStatusesView.setAdapter(mCommandStatusesAdapter);

		// initLoader reuses an existing loader with id 0 if there is one; that loader's
		// onStartLoading then redelivers its cached result instead of fetching again.
		getSupportLoaderManager().initLoader(0, null, this);

		setupActionBar();
	}

	private RelativeLayout createRootLayout() {
		RelativeLayout rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		LayoutInflater.from(this).inflate(R.layout.activity_tms_issue_details, rootLayout, true);
		return rootLayout;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				isHandled = true;
				break;
			default:
				isHandled = super.onOptionsItemSelected(item);
		}

		return isHandled;
	}

	private void setupActionBar() {
		Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolBar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle("Issue details");
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public Loader<TmsOutageTimelineResult> onCreateLoader(int id, Bundle args) {
		progressIndicator.show();
		return new TmsOutageTimelineLoader(this,
				mRecipeId,
				cyleniaClient.getUsername(),
				cyleniaClient.getPassword(),
				cyleniaClient.getCurrentAccount().getId(),
				mErrorStartUnixTimestamp);
	}

	@Override
	public void onLoadFinished(Loader<TmsOutageTimelineResult> loader,
			TmsOutageTimelineResult result) {
		progressIndicator.hide();
		postHideProgressDialogToHandler();

		// Clearing first keeps a repeated delivery from appending the same steps twice.
		mCommandStatuses.clear();
		mLatestResult = result;
		if (result.didSucceed()) {

			CyleniaTextView titleLabel = (CyleniaTextView)findViewById(R.id.tms_issue_details_title_label);
			titleLabel.setText(result.getRecipeName() + " is failing");

			CyleniaTextView testedFromLabel = (CyleniaTextView)findViewById(R.id.tms_issue_detail_testedfrom_label);
			testedFromLabel.setText(result.getRecipeLocation());

			mCommandStatuses.addAll(result.getCommandStatuses());

			// Each command with HTML overwrites the previous one, so if steps 2 and 4 both have
			// HTML, step 4's HTML, headers and error message are kept.
			for(CommandStatus commandStatus: mCommandStatuses) {
				if(commandStatus.getHtml().length() > 0) {
					mHtml = commandStatus.getHtml();
					mHeadersString = commandStatus.getHeadersString();
					mErrorMessage = commandStatus.getErrorMessage();
					CyleniaTextView headersLabel = (CyleniaTextView)findViewById(R.id.tms_issues_detail_received_header_text);
					// The headers string is parsed as HTML, so its markup is rendered rather than
					// shown raw.
					headersLabel.setText(Html.fromHtml(mHeadersString));
				}
			}
			// The content header and body are shown only when some command supplied HTML;
			// otherwise both collapse with GONE.
			if (!TextUtils.isEmpty(mHtml)) {
				contentHeaderLayout.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.VISIBLE);
			} else {
				contentHeaderLayout.setVisibility(View.GONE);
				contentLayout.setVisibility(View.GONE);
			}
		} else {
			postShowLoadErrorDialog();
		}

		// Runs on both branches, so labels reflect mLatestResult even after a failed load.
		scrollToTop();
		updateLabels();
		// Needed because the shared list was changed in place; the ListView would otherwise keep
		// stale rows.
		mCommandStatusesAdapter.notifyDataSetChanged();
		progressIndicator.hide();
	}

	private void scrollToTop() {
		((ScrollView)findViewById(R.id.tms_issue_detail_scrollview)).fullScroll(View.FOCUS_UP);
	}

	@Override
	public void onLoaderReset(Loader<TmsOutageTimelineResult> loader) {
	}

	/**
	 * Posting the dialog defers the fragment transaction until after the loader callback has
	 * returned.
	 */
	private void postShowLoadErrorDialog() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Resources res = getResources();
				MessageDialogFragment.show(getSupportFragmentManager(),
						res.getString(R.string.message_network_error_title),
						res.getString(R.string.message_network_error_description));
			}
		});
	}

	private void postHideProgressDialogToHandler() {
		progressIndicator.hide();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ProgressDialogFragment.hide(getSupportFragmentManager());
			}
		});
	}

	/**
	 * Does nothing without HTML; otherwise writes the HTML to the app's private directory on a
	 * background task and opens TaskContentActivity once the write is done.
	 */
	public void receivedContentPressed(View view) {
		if (!TextUtils.isEmpty(mHtml)) {
			progressIndicator.show();
			async(() -> {
				// getBytes uses the platform default charset.
				byte[] htmlData = mHtml.getBytes();
				FileUtils.writeFileToPrivateDir(this, htmlData, TaskContentActivity.HTML_FILE_NAME);
				// Hops back to the UI thread because onHtmlFileWritten touches views and starts an
				// activity.
				postToUi(this::onHtmlFileWritten);
			});
		}
	}

	private void onHtmlFileWritten() {
		progressIndicator.hide();
		Intent intent = new Intent(this, TaskContentActivity.class);
		startActivity(intent);
	}

	/**
	 * Prefers the passed outage: its start time is formatted and its duration shown, with " ago"
	 * appended while it is ongoing. Otherwise the result's duration is converted from milliseconds
	 * to seconds by integer division, so 90500 ms becomes 90 s.
	 */
	public void updateLabels() {
		CyleniaTextView ongoingLabel;
		CyleniaTextView downsinceLabel = (CyleniaTextView)findViewById(R.id.issue_detail_downsince_label);
		if (mOutage != null) {
			String timeStamp = TimeUtils.dateAndTimeFormatInDefaultStyleWithDefaultTimeZone(this, mOutage.getTimeFromInSeconds());
			downsinceLabel.setText(timeStamp);
			ongoingLabel = (CyleniaTextView)findViewById(R.id.issue_detail_ongoing_label);
			if (mOutage.isOngoing()) {
				ongoingLabel.setText(TimeUtils.formatDuration(mOutage.getDurationInSeconds()) + " ago");
			} else {
				ongoingLabel.setText(TimeUtils.formatDuration(mOutage.getDurationInSeconds()));
			}
		} else if (mLatestResult != null) {
			String timeStamp = TimeUtils.twitterFormat(this, mLatestResult.getStartUnixTimestamp());
			downsinceLabel.setText(timeStamp);
			ongoingLabel = (CyleniaTextView)findViewById(R.id.issue_detail_ongoing_label);
			ongoingLabel.setText(TimeUtils.formatDuration(mLatestResult.getOutageDurationInMillis()/1000));
		}

		CyleniaTextView triggeredbyLabel = (CyleniaTextView)findViewById(R.id.tms_issue_detail_triggeredby_label);
		// mErrorMessage is set only when some command had HTML, so this label can receive null.
		triggeredbyLabel.setText(getErrorMessage());
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
