/*
 * Shows the details of one outage, which arrives as JSON in an intent extra and is decoded in
 * onCreate. The injected client is asked for the outage timeline, and the reply comes back through
 * a local broadcast receiver. A successful timeline stores the tasks, sends a second request for
 * the check details, and fills the labels from the outage, the timeline and the task of the
 * selected probe tab. The check-details reply may replace the host label with a full URL and hides
 * the progress indicator; a failure of either request hides it and shows a network error dialog.
 * Handlers then switch between the first two tasks, open a traceroute screen, or write the
 * response HTML to a private file before opening a content screen.
 */
package com.cylenia.android.pingdomapp.ui.outagetimeline;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cylenia.android.pingdomapp.CyleniaApplication;
import com.cylenia.android.pingdomapp.model.AnalysisResult;
import com.cylenia.android.pingdomapp.model.CommunicationLog;
import com.cylenia.android.pingdomapp.model.Outage;
import com.cylenia.android.pingdomapp.model.OutageTimeline;
import com.cylenia.android.pingdomapp.model.Task;
import com.cylenia.android.pingdomapp.model.Traceroute;
import com.cylenia.android.pingdomapp.service.cylenia.GetCheckDetailsRequest;
import com.cylenia.android.pingdomapp.service.cylenia.GetCheckDetailsResponse;
import com.cylenia.android.pingdomapp.service.cylenia.GetOutageTimelineRequest;
import com.cylenia.android.pingdomapp.service.cylenia.GetOutageTimelineResponse;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaClient;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponse;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponseFactory;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaService;
import com.cylenia.android.pingdomapp.ui.MessageDialogFragment;
import com.cylenia.android.pingdomapp.ui.CyleniaTextView;
import com.cylenia.android.pingdomapp.ui.ProgressIndicator;
import com.cylenia.android.pingdomapp.ui.activity.BaseActivity;
import com.cylenia.android.pingdomapp.utility.FileUtils;
import com.cylenia.android.pingdomapp.utility.TimeUtils;
import com.cylenia.android.prime.R;

import java.util.List;

import javax.inject.Inject;

public class HTTPIssueDetailsActivity extends BaseActivity {

    /**
     * Filled by the Dagger component in onCreate; it must be injected before sendTimelineRequest
     * runs, or send would hit a null field.
     */
    @Inject
    CyleniaClient cyleniaClient;

    /**
     * Extra key under which startActivity stores the Gson-encoded outage and onCreate reads it
     * back.
     */
    private static final String EXTRA_OUTAGE = "outage";

    private Outage outage;
	private OutageTimeline outageTimeline;
	/**
	 * Index into tasks of the probe currently shown; the tab handlers set only 0 or 1, and the int
	 * default of 0 makes the first tab the initial choice.
	 */
	private int selectedTab;
	/**
	 * Stays null until a successful timeline reply, which is why every tab and button handler
	 * checks it before indexing.
	 */
	private List<Task> tasks;

	private ProgressIndicator progressIndicator;

	/**
	 * Same view that updateFields sets to the first task's hostname; a successful check-details
	 * reply may overwrite it with a full URL.
	 */
	private TextView urlTextView;
	/**
	 * Both receivers are kept in fields so onDestroy can unregister the exact instances registered
	 * in onCreate.
	 */
	private BroadcastReceiver timelineReceiver;
	private BroadcastReceiver checkDetailsReceiver;

	/**
	 * The outage is passed as a JSON string rather than as a parcelable, so Outage must round-trip
	 * through Gson for onCreate to rebuild it.
	 */
	public static void startActivity(Context context, Outage outage) {
		Intent intent = new Intent(context, HTTPIssueDetailsActivity.class);
		String outageString = new Gson().toJson(outage);
		intent.putExtra(EXTRA_OUTAGE, outageString);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        CyleniaApplication.getDaggerComponent().inject(this);

		setContentView(R.layout.activity_http_issue_details);
		setupActionBar();

		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.activity_new_outage_timeline);
		progressIndicator = new ProgressIndicator(this);
		rootLayout.addView(progressIndicator);
		// The indicator stays visible until the check-details reply or a failed reply hides it.
		progressIndicator.show();

		urlTextView = (TextView) findViewById(R.id.issue_details_detail_label);

		Gson gson = new Gson();
		outage = gson.fromJson(getIntent().getStringExtra(EXTRA_OUTAGE), Outage.class);
		// The timeline reply is not returned here; it is delivered to onGetOutageTimelineFinished
		// through the receiver registered on the next line.
		sendTimelineRequest(outage);

		registerLocalReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterLocalReceiver();
	}

	private void setupActionBar() {
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true when the up button was handled by closing this screen, otherwise whatever
		// the superclass reports.
		boolean visited = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			visited = super.onOptionsItemSelected(item);
		}
		return visited;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Ended outages get past-tense titles; ongoing ones keep the titles from the layout. This
		// runs on every resume, which is harmless because the texts are fixed.
		if (!outage.isOngoing()) {
			CyleniaTextView label = (CyleniaTextView) findViewById(R.id.issue_detail_downsince_title_label);
			label.setText("Down at");

			label = (CyleniaTextView) findViewById(R.id.issue_detail_ongoing_title_label);
			label.setText("Downtime");
		}

	}

	private void registerLocalReceiver() {
		// Each filter matches one service action, and each receiver only forwards the intent to
		// the matching handler.
		IntentFilter timelineFilter = new IntentFilter(CyleniaService.ACTION_GetOutageTimeline);
		IntentFilter checkDetailsFilter = new IntentFilter(CyleniaService.ACTION_GET_CHECK_DETAILS);

		timelineReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onGetOutageTimelineFinished(intent);
			}
		};

		checkDetailsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				onGetCheckDetailsFinished(intent);
			}
		};

		LocalBroadcastManager.getInstance(this).registerReceiver(timelineReceiver, timelineFilter);
		LocalBroadcastManager.getInstance(this).registerReceiver(checkDetailsReceiver, checkDetailsFilter);
	}

	private void unregisterLocalReceiver() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(timelineReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(checkDetailsReceiver);
	}

	/**
	 * Builds the timeline query from the outage's check, analysis and time window, all in seconds.
	 */
	private void sendTimelineRequest(Outage outage) {
		progressIndicator.show();
		Long timelineRequestCheckID = outage.getCheckId();
		Long timelineRequestAnalysisID = outage.getAnalysisId();
		Long timelineRequestFromTime = outage.getTimeFromInSeconds();
		Long timelineRequestToTime = outage.getTimeToInSeconds();

		// An ongoing outage can lack an end time, so now is used instead; integer division turns
		// milliseconds into seconds, e.g. 12,345,678 ms becomes 12,345 s.
		if (timelineRequestToTime == null) {
			timelineRequestToTime = System.currentTimeMillis() / 1000;
		}

		GetOutageTimelineRequest timelineRequest = new GetOutageTimelineRequest(
				timelineRequestCheckID,
				timelineRequestAnalysisID,
				timelineRequestFromTime,
				timelineRequestToTime);
		cyleniaClient.send(this, timelineRequest);
	}

	/**
	 * Activity fields initialisation after finished getting the timeline
	 */
	protected void updateFields() {
		// Assumes the timeline holds at least one task; its hostname is the first value shown in
		// the detail label until the check details may replace it.
		Task firstTask = outageTimeline.getAnalysisResult().getTasks().get(0);
		String url = firstTask.getHostname(); //Can't really access the url property

		CyleniaTextView label = (CyleniaTextView) findViewById(R.id.issue_details_title_label);
		// The title wording follows whether the outage is still ongoing.
		if (outage.isOngoing()) {
			label.setText(outage.getCheckName() + " is down");
		} else {
			label.setText(outage.getCheckName() + " was down");
		}

		label = (CyleniaTextView) findViewById(R.id.issue_details_detail_label);
		label.setText(url);

		label = (CyleniaTextView) findViewById(R.id.issues_detail_triggered_by_label);
		label.setText(outage.getErrorType());

		// The two node labels also serve as the probe tabs: the tab handlers recolour them to mark
		// the selection.
		label = (CyleniaTextView) findViewById(R.id.issue_detail_node1_label);
		label.setText(outageTimeline.getFirstProbeLocationName());

		label = (CyleniaTextView) findViewById(R.id.issue_detail_node2_label);
		label.setText(outageTimeline.getSecondProbeLocationName());

		// Detected-by and confirmed-by repeat the first and second probe locations respectively.
		label = (CyleniaTextView) findViewById(R.id.issue_detail_detectedby_label);
		label.setText(outageTimeline.getFirstProbeLocationName());

		label = (CyleniaTextView) findViewById(R.id.issue_detail_confirmedby_label);
		label.setText(outageTimeline.getSecondProbeLocationName());

		label = (CyleniaTextView) findViewById(R.id.issue_detail_downsince_label);
		label.setText(TimeUtils.dateAndTimeFormatInDefaultStyleWithDefaultTimeZone(
                this,
                outage.getTimeFromInSeconds()));

		// For an ongoing outage the duration reads as elapsed time, hence the appended " ago".
		label = (CyleniaTextView) findViewById(R.id.issue_detail_ongoing_label);
		if (outage.isOngoing()) {
			label.setText(TimeUtils.formatDuration(outage.getDurationInSeconds())+" ago");
		} else {
			label.setText(TimeUtils.formatDuration(outage.getDurationInSeconds()));
		}

		// Re-applies the task of whichever tab is selected, so a tab chosen before loading is
		// respected.
		updateFieldsWithTask(tasks.get(selectedTab));
	}

	private void onGetOutageTimelineFinished(Intent intent) {
		// The factory turns the broadcast intent into a typed response; only an OK status permits
		// the cast below.
		CyleniaResponse response = CyleniaResponseFactory.createResponse(intent);
		if (response.getStatus() == CyleniaResponse.CyleniaResponseStatus.OK) {
			GetOutageTimelineResponse outageResponse = (GetOutageTimelineResponse) response;
			// Timeline and tasks must be stored before updateFields, which reads both; the
			// check-details request goes out first, and the indicator stays up until its reply.
			outageTimeline = outageResponse.getOutageTimeline();
			tasks = outageTimeline.getAnalysisResult().getTasks();
            sendGetCheckDetailsRequest();
			updateFields();
		} else {
			// Error handling is posted to the UI thread because it touches views and shows a
			// dialog.
			postToUi(() -> {
                progressIndicator.hide();
				showNetworkErrorDialog();
            });
		}
	}

    private void sendGetCheckDetailsRequest() {
        GetCheckDetailsRequest request = new GetCheckDetailsRequest(outage.getCheckId());
        cyleniaClient.send(this, request);
    }

    private void onGetCheckDetailsFinished(Intent intent) {
        // The cast relies on the factory producing a check-details response for this broadcast
        // action.
        GetCheckDetailsResponse response = (GetCheckDetailsResponse) CyleniaResponseFactory.createResponse(intent);
        if (response.getStatus() == CyleniaResponse.CyleniaResponseStatus.OK) {
            // The details of a check will return the url in its response.
            // However, in the analysis result for a check, we get a hostname.
            // Basically, we want to figure out if we can show the URL, or just the hostname.
            String hostname = getHostname();
            if (!TextUtils.isEmpty(hostname) && !TextUtils.isEmpty(response.getUrl())) {
                String url = "http://" + hostname + response.getUrl();
                urlTextView.setText(url);
            }
            postToUi(() -> progressIndicator.hide());
        } else {
            postToUi(() -> {
                progressIndicator.hide();
                showNetworkErrorDialog();
            });
        }
    }

    /**
     * Null-safe lookup of the first task's hostname: returns null when there is no analysis
     * result, no task list, an empty list, a null first task or an empty hostname.
     */
    private String getHostname() {
        String result = null;
        AnalysisResult analysisResult = outageTimeline.getAnalysisResult();
        if (analysisResult != null
                && analysisResult.getTasks() != null
                && analysisResult.getTasks().size() != 0) {

            Task task = analysisResult.getTasks().get(0);
            if (task != null && !TextUtils.isEmpty(task.getHostname())) {
                result = task.getHostname();
            }
        }
        return result;
    }

	/**
	 * Resets the four per-task labels so values from the previously shown task cannot linger when
	 * the new task leaves some of them unset.
	 */
	private void clearNodeFields() {
		CyleniaTextView label = (CyleniaTextView) findViewById(R.id.issue_detail_delay_label);
		label.setText("");

		label = (CyleniaTextView) findViewById(R.id.issue_detail_hostname_label);
		label.setText("");

		label = (CyleniaTextView) findViewById(R.id.issue_detail_resolvesto_label);
		label.setText("");

		label = (CyleniaTextView) findViewById(R.id.issue_detail_request_label);
		label.setText("");
	}

	private void updateFieldsWithTask(Task task) {
		clearNodeFields();

		CyleniaTextView label = (CyleniaTextView) findViewById(R.id.issue_detail_delay_label);
		// With no response time the delay label stays empty from clearNodeFields rather than
		// showing "null ms".
		if (task.getResponseTime() != null) {
			label.setText(task.getResponseTime() + " ms");
		}

		label = (CyleniaTextView) findViewById(R.id.issue_detail_hostname_label);
		label.setText(task.getHostname());

		label = (CyleniaTextView) findViewById(R.id.issue_detail_resolvesto_label);
		label.setText(task.getIp());

		CommunicationLog communicationLog = task.getCommunicationLog();
		updateFieldsWithCommunicationLog(communicationLog);

		Traceroute tracert = task.getTraceroute();
		updateFieldsWithTraceroute(tracert);
	}

	private void updateFieldsWithCommunicationLog(CommunicationLog communicationLog) {
		if (communicationLog != null) {
			CommunicationLog.Request request = communicationLog.getRequest();
			if (request != null) {
				// The request is shown as three lines: the request line, then User-Agent and Host
				// headers.
				String requestString = request.getRequestLine()
						+ "\nUser-Agent: " + request.getUserAgent()
						+ "\nHost: " + request.getHost();
				CyleniaTextView label = (CyleniaTextView) findViewById(R.id.issue_detail_request_label);
				label.setText(requestString);

				findViewById(R.id.issues_details_request_layout).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.issues_details_request_layout).setVisibility(View.GONE);
			}

			CommunicationLog.Response response = communicationLog.getResponse();
			if (response != null) {
				String responseContent = response.getResponseContent();
				// Whitespace-only content counts as empty, so content such as "  \n" keeps the
				// section hidden.
				if (responseContent != null
						&& responseContent.trim().length() != 0) {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.issues_detail_responsecontent_layout);
					layout.setVisibility(View.VISIBLE);
				} else {
					RelativeLayout layout = (RelativeLayout) findViewById(R.id.issues_detail_responsecontent_layout);
					layout.setVisibility(View.GONE);
				}
			} else {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.issues_detail_responsecontent_layout);
				layout.setVisibility(View.GONE);
			}
		} else {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.issues_detail_responsecontent_layout);
			layout.setVisibility(View.GONE);
		}
		// The shared header depends on both sections, so it is recomputed after each one changes.
		updateTableHeaders();
	}

	private void updateFieldsWithTraceroute(Traceroute tracert) {

		if (tracert != null) {
			String tracertString = tracert.getRawString();
			// Any non-null raw string, even an empty one, makes the traceroute section visible.
			if (tracertString != null) {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.issues_detail_traceroute_layout);
				layout.setVisibility(View.VISIBLE);
			} else {
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.issues_detail_traceroute_layout);
				layout.setVisibility(View.GONE);
			}
		} else {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.issues_detail_traceroute_layout);
			layout.setVisibility(View.GONE);
		}
		updateTableHeaders();
	}


	private void updateTableHeaders() {
		RelativeLayout tracertLayout = (RelativeLayout) findViewById(R.id.issues_detail_traceroute_layout);
		RelativeLayout responseContentLayout = (RelativeLayout) findViewById(R.id.issues_detail_responsecontent_layout);
		// The header is shown when at least one of the two sections is not GONE, and hidden when
		// both are.
		if (tracertLayout.getVisibility() != View.GONE || responseContentLayout.getVisibility() != View.GONE) {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.issues_detail_content_header_layout);
			layout.setVisibility(View.VISIBLE);
		}else {
			RelativeLayout layout = (RelativeLayout) findViewById(R.id.issues_detail_content_header_layout);
			layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Selecting the first tab is always allowed, even before loading; only the task update waits
	 * for tasks. The clicked view must be a CyleniaTextView for the cast.
	 */
	public void tab1Pressed(View view) {
		selectedTab = 0;
		CyleniaTextView tab1 = (CyleniaTextView) view;
		tab1.setTextColor(getResources().getColor(R.color.white));
		view.setBackgroundResource(R.drawable.layer_list_selected_probe_tab);

		// deselect tab 2
		CyleniaTextView tab2 = (CyleniaTextView) findViewById(R.id.issue_detail_node2_label);
		tab2.setBackgroundResource(R.color.cylenia_gray);
		tab2.setTextColor(getResources().getColor(R.color.cylenia_dirty_white));

		// No tasks before the timeline has loaded or when it failed to load
		if (tasks != null) {
			Task task = tasks.get(selectedTab);
			updateFieldsWithTask(task);
		}
	}

	public void tab2Pressed(View view) {
		// The second tab is ignored entirely unless at least two tasks have loaded, so selectedTab
		// never points past the list.
		if (tasks != null && tasks.size() >= 2) {
			selectedTab = 1;
			CyleniaTextView tab = (CyleniaTextView) view;
			tab.setTextColor(getResources().getColor(R.color.white));
			view.setBackgroundResource(R.drawable.layer_list_selected_probe_tab);

			// deselect tab 1
			CyleniaTextView tab1 = (CyleniaTextView) findViewById(R.id.issue_detail_node1_label);
			tab1.setBackgroundResource(R.color.cylenia_gray);
			tab1.setTextColor(getResources().getColor(R.color.cylenia_dirty_white));

			Task task = tasks.get(selectedTab);
			updateFieldsWithTask(task);
		}
	}

	public void traceroutePressed(View view) {
		// The traceroute screen opens only when the selected task has a raw traceroute string;
		// otherwise the press does nothing.
		Task task = tasks == null ? null : tasks.get(selectedTab);
		if (task != null) {
			Traceroute tracert = task.getTraceroute();
			if (tracert != null) {
				String traceroute = tracert.getRawString();
				if (traceroute != null) {
					NewTracerouteActivity.startActivity(this, traceroute);
				}
			}
		}
	}

	public void receivedContentPressed(View view) {
		if (tasks == null) {
			return;
		}
		// Reads from the timeline's own task list, the same list stored in tasks; the task is
		// final so the background lambda can capture it.
		final Task task = outageTimeline.getAnalysisResult().getTasks().get(selectedTab);
		progressIndicator.show();

		// Writing the file runs off the UI thread via async, and only the completion is posted
		// back to the UI thread.
		async(() -> {
			//Write html from the response to a file
			String html = task.getCommunicationLog().getResponse().getResponseContent();
			// getBytes without a charset argument encodes with the platform default charset.
			byte[] bytes = html.getBytes();
			// The file name constant belongs to TaskContentActivity, which is opened once the
			// write finishes.
			FileUtils.writeFileToPrivateDir(this, bytes, TaskContentActivity.HTML_FILE_NAME);
			postToUi(this::onHtmlFileWritten);
        });
	}

	/**
	 * Runs on the UI thread after the HTML file is written; hides the indicator shown by
	 * receivedContentPressed.
	 */
	private void onHtmlFileWritten() {
		progressIndicator.hide();

		Intent intent = new Intent(this, TaskContentActivity.class);
		startActivity(intent);
	}

	private void showNetworkErrorDialog() {
		// Title and description come from string resources, so both failed requests show the same
		// message.
		Resources res = getResources();
		MessageDialogFragment.show(
				getSupportFragmentManager(),
				res.getString(R.string.message_network_error_title),
				res.getString(R.string.message_network_error_description));
	}

}
