/*
 * Builds an outage timeline for one check and one root cause analysis by making a fixed sequence
 * of authenticated GET requests through a single HTTPFetcher. The first request gets the check's
 * analysis list for the requested time window, then up to three narrow result lookups around the
 * analysis's first-test time, its confirm-test time and the window's end, and finally the detailed
 * analysis. Each response is parsed with Gson into a private holder that also carries the HTTP
 * status. A 401 at any step yields AUTHORIZATION_ERROR, any other non-2xx yields NETWORK_ERROR,
 * and neither carries a timeline. On success, probe names are looked up in the local
 * ProbeDataSource and everything is packed into an OutageTimeline; handleIntent stores the parsed
 * request in a field that every fetch helper reads, so it has to set that field first on each
 * call.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.HTTPRequest;
import com.cylenia.android.pingdomapp.com.TaskDeserializer;
import com.cylenia.android.pingdomapp.model.AnalysisResult;
import com.cylenia.android.pingdomapp.model.Check;
import com.cylenia.android.pingdomapp.model.CheckResult;
import com.cylenia.android.pingdomapp.model.OutageTimeline;
import com.cylenia.android.pingdomapp.model.Probe;
import com.cylenia.android.pingdomapp.model.Task;
import com.cylenia.android.pingdomapp.store.ProbeDataSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handler for {@link com.cylenia.android.pingdomapp.service.cylenia.CyleniaService#ACTION_GetOutageTimeline} intents.
 * <p/>
 * Takes an {@link android.content.Intent} and builds an {@link GetOutageTimelineResponse} object from it.
 */
public class GetOutageTimelineHandler implements CyleniaHandler
{
	/**
	 * Compile-time switch; while false, every Log.d block in this class is skipped, including the
	 * response-body dump.
	 */
	private static final boolean LOG_ENABLED = false;
	private static final String TAG = GetOutageTimelineHandler.class.getSimpleName();

	/**
	 * One fetcher is shared by all requests; each helper reads getResponseData and getResponseCode
	 * right after its own fetch call, before the next request is made.
	 */
	private HTTPFetcher mHttpFetcher;
	private String mUsername;
	private String mPassword;
	/**
	 * Replaced on every handleIntent call; the fetch helpers read the check ID, analysis ID and
	 * time window from it.
	 */
	private GetOutageTimelineRequest mTimelineRequest;
	private ProbeDataSource mProbeDataSource;


	/**
	 * Both dependencies are checked here, so a missing one fails at construction rather than
	 * partway through a request sequence.
	 */
	public GetOutageTimelineHandler(HTTPFetcher httpFetcher, ProbeDataSource probeDataSource)
	{
		if (httpFetcher == null)
		{
			throw new NullPointerException("HTTP fetcher is null.");
		}

		if (probeDataSource == null)
		{
			throw new NullPointerException("Probe data source is null.");
		}

		mHttpFetcher = httpFetcher;
		mProbeDataSource = probeDataSource;
	}

	@Override
	public CyleniaResponse handleIntent(Intent intent)
	{
		// The intent must carry an action; a null action throws a NullPointerException here
		// instead of the IllegalArgumentException.
		if (!intent.getAction().equals(CyleniaService.ACTION_GetOutageTimeline))
		{
			throw new IllegalArgumentException("Intent action is " + intent.getAction());
		}

		mUsername = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_USERNAME);
		mPassword = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_PASSWORD);
		Bundle parameters = intent.getBundleExtra(CyleniaService.EXTRA_REQUEST_PARAMETERS);
		// The parameters bundle is required, because GetOutageTimelineRequest throws on a null
		// bundle.
		mTimelineRequest = new GetOutageTimelineRequest(parameters);

		/*
		 * First, extract RCA results list, getting RCA times from info in (specific) RCA
		 */

		RootCauseAnalysisResultsList rootCauseAnalysisResultsList = fetchRootCauseAnalysisResultsList(intent);

		GetOutageTimelineResponse response;

		// A 401 is reported separately from other failures; every other status outside 200 to 299
		// counts as a network error, for example 404 / 100 = 4, while 204 / 100 = 2 passes.
		if (rootCauseAnalysisResultsList.statusCode == 401)
		{
			response = new GetOutageTimelineResponse(null, CyleniaResponse.CyleniaResponseStatus.AUTHORIZATION_ERROR);
		}
		else if (rootCauseAnalysisResultsList.statusCode / 100 != 2)
		{
			response = new GetOutageTimelineResponse(null, CyleniaResponse.CyleniaResponseStatus.NETWORK_ERROR);
		}
		else
		{
			/*
			 * Then extract all timeline elements
			 */

			/*
			 * First timeline element: detected down
			 */

			RootCauseAnalysisResultsList.RootCauseAnalysisResult specificRootCauseAnalysisResult = findRootCauseAnalysisResult(
					mTimelineRequest.getAnalysisID(), rootCauseAnalysisResultsList);

			// If no list entry matches the analysis ID, or the matching entry has no first-test
			// time, detected down stays null and no request is made for it. The analysis ID must
			// be set, because it is unboxed into the long parameter of
			// findRootCauseAnalysisResult.
			CheckResult detectedDown = null;

			if (specificRootCauseAnalysisResult != null && specificRootCauseAnalysisResult.timeFirstTest != null)
			{
				// The window is one second on each side of the first-test time, e.g. 1000 gives
				// from 999 to 1001, and only "unconfirmed" results are asked for, so normally the
				// single test that first saw the outage comes back.
				RawCheckResults rawCheckResults = fetchRawCheckResults(intent, specificRootCauseAnalysisResult.timeFirstTest - 1,
						specificRootCauseAnalysisResult.timeFirstTest + 1, "unconfirmed");

				// A failure in any sub-request ends the whole call at once, and the elements
				// already fetched are discarded.
				if (rawCheckResults.statusCode == 401)
				{
					response = new GetOutageTimelineResponse(null, CyleniaResponse.CyleniaResponseStatus.AUTHORIZATION_ERROR);
					return response;
				}
				else if (rawCheckResults.statusCode / 100 != 2)
				{
					response = new GetOutageTimelineResponse(null, CyleniaResponse.CyleniaResponseStatus.NETWORK_ERROR);
					return response;
				}
				else
				{
					detectedDown = extractCheckResult(rawCheckResults);
				}
			}

			/*
			 * Second timeline element: confirmed down
			 */

			CheckResult confirmedDown = null;

			if (specificRootCauseAnalysisResult != null && specificRootCauseAnalysisResult.timeConfirmTest != null)
			{
				// Same one-second window, around the confirm-test time and filtered to "down"
				// results.
				RawCheckResults rawCheckResults = fetchRawCheckResults(intent, specificRootCauseAnalysisResult.timeConfirmTest - 1,
						specificRootCauseAnalysisResult.timeConfirmTest + 1, "down");

				if (rawCheckResults.statusCode == 401)
				{
					response = new GetOutageTimelineResponse(null, CyleniaResponse.CyleniaResponseStatus.AUTHORIZATION_ERROR);
					return response;
				}
				else if (rawCheckResults.statusCode / 100 != 2)
				{
					response = new GetOutageTimelineResponse(null, CyleniaResponse.CyleniaResponseStatus.NETWORK_ERROR);
					return response;
				}
				else
				{
					confirmedDown = extractCheckResult(rawCheckResults);
				}
			}

			/*
			 * Third timeline element: detected up
			 */

			CheckResult detectedUp = null;

			// Detected up uses the end of the requested window rather than any time from the
			// analysis, so it is only looked up when toTime is set.
			if (mTimelineRequest.getToTime() != null)
			{
				// An empty status makes fetchRawCheckResults leave out the status filter, so any
				// result at that time comes back and is then checked for the up status.
				RawCheckResults rawCheckResults = fetchRawCheckResults(intent, mTimelineRequest.getToTime() - 1,
						mTimelineRequest.getToTime() + 1, "");

				if (rawCheckResults.statusCode == 401)
				{
					response = new GetOutageTimelineResponse(null, CyleniaResponse.CyleniaResponseStatus.AUTHORIZATION_ERROR);
					return response;
				}
				else if (rawCheckResults.statusCode / 100 != 2)
				{
					response = new GetOutageTimelineResponse(null, CyleniaResponse.CyleniaResponseStatus.NETWORK_ERROR);
					return response;
				}
				else
				{
					detectedUp = extractCheckResult(rawCheckResults);

					/*
					 * Only keep the result if its status is up.
					 */
					if (detectedUp != null && !Check.CheckStatus.STATUS_UP.equalsStatus(detectedUp.getStatus()))
					{
						detectedUp = null;
					}
				}
			}

			/*
			 * Fourth timeline element: analysis result
			 */
			RawAnalysisResult rawAnalysisResult = fetchRawAnalysisResult(intent);

			// The detailed analysis is fetched even when no list entry matched, so a timeline can
			// hold only the analysis result.
			if (rawAnalysisResult.statusCode == 401)
			{
				response = new GetOutageTimelineResponse(null, CyleniaResponse.CyleniaResponseStatus.AUTHORIZATION_ERROR);
			}
			else if (rawAnalysisResult.statusCode / 100 != 2)
			{
				response = new GetOutageTimelineResponse(null, CyleniaResponse.CyleniaResponseStatus.NETWORK_ERROR);
			}
			else
			{
				// This can be null when the body has no analysisresult field;
				// extractProbeIDToNameTable and the timeline receive it as it is.
				AnalysisResult analysisResult = rawAnalysisResult.analysisResult;

				if (LOG_ENABLED)
				{
					Log.d(TAG, "Analysis: " + analysisResult);
				}

				/*
				 * Look up the probe names for all probes used in the timeline elements
				 */
				HashMap<Long, String> probeIDToNameTable = extractProbeIDToNameTable(detectedDown, confirmedDown, detectedUp,
						analysisResult);

				/*
				 * Create the outage timeline
				 */
				OutageTimeline outageTimeline = new OutageTimeline(probeIDToNameTable, detectedDown, confirmedDown, detectedUp,
						analysisResult);

				if (LOG_ENABLED)
				{
					Log.d(TAG, outageTimeline.toString());
				}

				response = new GetOutageTimelineResponse(outageTimeline, CyleniaResponse.CyleniaResponseStatus.OK);
			}
		}

		return response;
	}

	/**
	 * Asks for the check's analysis list, passing to and from only when they are set. On a non-2xx
	 * status or a missing body, the returned object has a null analysis list and only the status
	 * code filled in.
	 */
	private RootCauseAnalysisResultsList fetchRootCauseAnalysisResultsList(Intent intent)
	{
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https");
		builder.authority("api.cylenia.com");
		builder.path("/api/2.0/analysis/" + mTimelineRequest.getCheckID());
		Uri uri = builder.build();

		HTTPRequest httpRequest = createHttpRequest(intent, uri);

		if (mTimelineRequest.getToTime() != null)
		{
			httpRequest.putParameter("to", mTimelineRequest.getToTime());
		}

		if (mTimelineRequest.getFromTime() != null)
		{
			httpRequest.putParameter("from", mTimelineRequest.getFromTime());
		}

		mHttpFetcher.fetch(httpRequest);

		byte[] responseData = mHttpFetcher.getResponseData();
		int responseStatus = mHttpFetcher.getResponseCode();
		logResponseStatusAndDataIfEnabled(responseData, responseStatus);

		RootCauseAnalysisResultsList rootCauseAnalysisResultsList = new RootCauseAnalysisResultsList();

		if (responseStatus / 100 == 2 && responseData != null)
		{
			Gson gson = new Gson();
			rootCauseAnalysisResultsList = gson.fromJson(new String(responseData),
					RootCauseAnalysisResultsList.class);
		}

		// The status is set after parsing because the field is transient, so Gson never fills it
		// from the JSON.
		rootCauseAnalysisResultsList.statusCode = responseStatus;
		return rootCauseAnalysisResultsList;
	}

	/**
	 * Asks for the check's raw results between the two bounds. A null bound is left out, and a
	 * null or empty status adds no status filter.
	 */
	private RawCheckResults fetchRawCheckResults(Intent intent, Long fromTimeInSeconds, Long toTimeInSeconds, String status)
	{
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https");
		builder.authority("api.cylenia.com");
		builder.path("/api/2.0/results/" + mTimelineRequest.getCheckID());
		Uri uri = builder.build();

		HTTPRequest httpRequest = createHttpRequest(intent, uri);

		if (toTimeInSeconds != null)
		{
			httpRequest.putParameter("to", toTimeInSeconds);
		}

		if (fromTimeInSeconds != null)
		{
			httpRequest.putParameter("from", fromTimeInSeconds);
		}

		if (status != null && status.length() > 0)
		{
			httpRequest.putParameter("status", status);
		}

		mHttpFetcher.fetch(httpRequest);

		byte[] responseData = mHttpFetcher.getResponseData();
		int responseStatus = mHttpFetcher.getResponseCode();
		logResponseStatusAndDataIfEnabled(responseData, responseStatus);

		RawCheckResults rawCheckResults = new RawCheckResults();

		if (responseStatus / 100 == 2 && responseData != null)
		{
			Gson gson = new Gson();
			rawCheckResults = gson.fromJson(new String(responseData), RawCheckResults.class);
		}

		rawCheckResults.statusCode = responseStatus;
		return rawCheckResults;
	}

	private RawAnalysisResult fetchRawAnalysisResult(Intent intent)
	{
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https");
		builder.authority("api.cylenia.com");
		builder.path("/api/2.0/analysis/" + mTimelineRequest.getCheckID() + "/"
				+ mTimelineRequest.getAnalysisID());
		Uri uri = builder.build();

		HTTPRequest httpRequest = createHttpRequest(intent, uri);

		mHttpFetcher.fetch(httpRequest);

		byte[] responseData = mHttpFetcher.getResponseData();
		int responseStatus = mHttpFetcher.getResponseCode();
		logResponseStatusAndDataIfEnabled(responseData, responseStatus);

		RawAnalysisResult rawAnalysisResult;

		if (responseStatus / 100 == 2 && responseData != null)
		{
			// Task values inside the analysis result are built by TaskDeserializer, so a plain
			// Gson instance is not used here.
			Gson gson = new GsonBuilder().registerTypeAdapter(Task.class, new TaskDeserializer()).create();
			rawAnalysisResult = gson.fromJson(new String(responseData), RawAnalysisResult.class);
		}
		else
		{
			rawAnalysisResult = new RawAnalysisResult();
		}

		rawAnalysisResult.statusCode = responseStatus;
		return rawAnalysisResult;
	}

	/**
	 * new String on a null array throws NullPointerException, so the catch logs a missing body as
	 * "Data: null".
	 */
	private void logResponseStatusAndDataIfEnabled(byte[] responseData, int responseStatus)
	{
		if (LOG_ENABLED)
		{
			Log.d(TAG, "Statuscode: " + responseStatus);

			try
			{
				Log.d(TAG, "Data: " + new String(responseData));
			}
			catch (NullPointerException npe)
			{
				Log.d(TAG, "Data: null");
			}
		}
	}

	/**
	 * Returns the RCA result with the the specified ID. If no such RCA result exists, null is returned.
	 */
	private RootCauseAnalysisResultsList.RootCauseAnalysisResult findRootCauseAnalysisResult(
			long rootCauseAnalysisResultID, RootCauseAnalysisResultsList rootCauseAnalysisResultsList)
	{
		// The catch turns a null analysis list (any failed list request) into "not found". It also
		// turns a null entry id, which throws when unboxed for the comparison, into "not found",
		// even if a later entry would have matched.
		try
		{
			for (RootCauseAnalysisResultsList.RootCauseAnalysisResult rcaResult : rootCauseAnalysisResultsList.analysis)
			{
				if (rcaResult.id == rootCauseAnalysisResultID)
				{
					return rcaResult;
				}
			}

			return null;
		}
		catch (NullPointerException npe)
		{
			return null;
		}
	}

	/**
	 * Only an answer with exactly one result counts: zero or several results give null, and so
	 * does a null results list through the catch.
	 */
	private CheckResult extractCheckResult(RawCheckResults rawCheckResults)
	{
		try
		{
			return rawCheckResults.results.size() == 1 ? rawCheckResults.results.get(0) : null;
		}
		catch (NullPointerException npe)
		{
			return null;
		}
	}

	/**
	 * Collects the distinct probe IDs of the three check results and the analyzer IDs of the
	 * analysis tasks, then reads them from the data source in one call. IDs with no stored probe
	 * are simply missing from the map.
	 */
	private HashMap<Long, String> extractProbeIDToNameTable(CheckResult detectedDown, CheckResult confirmedDown,
			CheckResult detectedUp, AnalysisResult analysisResult)
	{
		HashMap<Long, String> probeIDToNameTable = new HashMap<Long, String>();
		ArrayList<Long> probeIDs = new ArrayList<Long>();

		// Collect each probe ID only once before fetching the names from
		// the probe data source
		if (detectedDown != null && !probeIDs.contains(detectedDown.getProbeID()))
		{
			probeIDs.add(detectedDown.getProbeID());
		}
		if (confirmedDown != null && !probeIDs.contains(confirmedDown.getProbeID()))
		{
			probeIDs.add(confirmedDown.getProbeID());
		}
		if (detectedUp != null && !probeIDs.contains(detectedUp.getProbeID()))
		{
			probeIDs.add(detectedUp.getProbeID());
		}
		if (analysisResult != null)
		{
			if (analysisResult.getTasks() != null && analysisResult.getTasks().size() > 0)
			{
				for (Task task : analysisResult.getTasks())
				{
					if (task.getAnalyzerID() != null && !probeIDs.contains(task.getAnalyzerID()))
					{
						probeIDs.add(task.getAnalyzerID());
					}
				}
			}
		}

		List<Probe> probes = mProbeDataSource.getProbesWithIDs(probeIDs);

		for (Probe probe : probes)
		{
			probeIDToNameTable.put(probe.getId(), probe.getName());
		}

		return probeIDToNameTable;
	}

	/**
	 * Retrieves request-specific arguments and returns an HTTPRequest object.
	 */
	private HTTPRequest createHttpRequest(Intent intent, Uri uri)
	{
		String username = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_USERNAME);
		String password = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_PASSWORD);
		String appKey = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_API_KEY);
		// The account ID falls back to -1 when the intent has no such extra; credentials and key
		// are read from the intent again for every request.
		long accountID = intent.getLongExtra(CyleniaService.EXTRA_REQUEST_ACCOUNT_ID, -1l);

		HTTPRequest httpRequest = new HTTPRequest(username, password, accountID, appKey);
		// Every request made by this handler is a GET.
		httpRequest.setHttpMethod(HTTPFetcher.HTTPMethod.GET);
		httpRequest.setUri(uri);

		return httpRequest;
	}

	/**
	 * Gson target for the analysis list; statusCode is transient, so it is neither read from nor
	 * written to the JSON.
	 */
	private static class RootCauseAnalysisResultsList
	{
		@SerializedName("analysis")
		private List<RootCauseAnalysisResult> analysis;

		private transient int statusCode;

		/**
		 * Boxed Long fields stay null when a key is absent, which handleIntent checks before
		 * building a time window.
		 */
		class RootCauseAnalysisResult
		{
			@SerializedName("id")
			Long id;

			@SerializedName("timefirsttest")
			Long timeFirstTest;

			@SerializedName("timeconfirmtest")
			Long timeConfirmTest;
		}
	}

	private static class RawCheckResults
	{
		@SerializedName("results")
		private List<CheckResult> results;

		private transient int statusCode;
	}

	/**
	 * Gson target for the detailed analysis; handleIntent reads only analysisResult and the status
	 * code from it.
	 */
	private static class RawAnalysisResult
	{
		@SerializedName("analysisresult")
		private AnalysisResult analysisResult;

		@SerializedName("confirmstatusdesc")
		private String confirmStatusDescription;

		@SerializedName("firststatusdesc")
		private String firstStatusDescription;

		@SerializedName("confirmstatusdesclong")
		private String confirmStatusLongDescription;

		@SerializedName("firststatusdesclong")
		private String firstStatusLongDescription;

		private transient int statusCode;
	}
}
