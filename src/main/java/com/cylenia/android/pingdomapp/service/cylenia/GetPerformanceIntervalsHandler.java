/*
 * Handles the get-performance-intervals service action by turning an intent into an HTTPS GET and
 * its JSON reply into a GetPerformanceIntervalsResponse. handleIntent rebuilds the request from
 * the parameters bundle, builds the URI and credentials, and adds optional query parameters. It
 * then fetches synchronously through the injected HTTPFetcher and reads the body and status back
 * from that same fetcher. createResponse parses the body with Gson into the private Response
 * mirror and converts each interval. The summary's resolution comes from the requested time span,
 * not from the reply.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.HTTPRequest;
import com.cylenia.android.pingdomapp.model.PerformanceInterval;
import com.cylenia.android.pingdomapp.model.PerformanceIntervalsSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class GetPerformanceIntervalsHandler implements CyleniaHandler {
	private HTTPFetcher httpFetcher;

	/**
	 * Kept private so the only public way to build a handler requires a non-null fetcher.
	 */
	private GetPerformanceIntervalsHandler() {
	}

	public GetPerformanceIntervalsHandler(HTTPFetcher httpFetcher) {
		if (httpFetcher == null) {
			throw new NullPointerException("HTTP fetcher is null.");
		}

		this.httpFetcher = httpFetcher;
	}

	@Override
	public CyleniaResponse handleIntent(Intent intent) {
		// Any other action is rejected, so a dispatcher must route only this action here.
		if (!CyleniaService.ACTION_GetPerformanceIntervals.equals(intent
				.getAction())) {
			throw new IllegalArgumentException("Intent action is "
					+ intent.getAction());
		}

		// Get request parameters
		Bundle parameters = intent
				.getBundleExtra(CyleniaService.EXTRA_REQUEST_PARAMETERS);
		GetPerformanceIntervalsRequest request = new GetPerformanceIntervalsRequest(
				parameters);

		// Setup HTTP request
		Uri uri = createUri(request);
		final HTTPRequest httpRequest = createHttpRequest(intent, uri);
		addHttpParams(httpRequest, request);

		// Execute request
		httpFetcher.fetch(httpRequest);
		// The body and code are read from the fetcher after fetch, so these calls must follow it
		// in this order for the same request.
		byte[] data = httpFetcher.getResponseData();
		int statusCode = httpFetcher.getResponseCode();
		CyleniaResponse.CyleniaResponseStatus status = CyleniaResponse.statusForCode(statusCode);

		// Parse response
		GetPerformanceIntervalsResponse response = createResponse(status, data,
				calculateResolution(request.getFromTime(), request.getToTime()),
				request.getFromTime().intValue(), request.getToTime().intValue(), request.getRequestCode());

		return response;
	}

	// The resolution of the summary is derived from the query interval
	private PerformanceIntervalsSummary.Resolution calculateResolution(long minTime, long maxTime) {
		// Times are compared in seconds. Day is the default and only spans up to 86400 become
		// Hour; for example, from 1000 to 87400 gives Hour, while to 87401 gives Day.
		PerformanceIntervalsSummary.Resolution resolution = PerformanceIntervalsSummary.Resolution.Day;
		long timeDelta = maxTime - minTime;

		if (timeDelta <= TimeUnit.DAYS.toSeconds(1)) { // up to 24 hours
			resolution = PerformanceIntervalsSummary.Resolution.Hour;
		}

		return resolution;
	}

	private HTTPRequest createHttpRequest(Intent intent, Uri uri) {
		final String username = intent
				.getStringExtra(CyleniaService.EXTRA_REQUEST_USERNAME);
		final String password = intent
				.getStringExtra(CyleniaService.EXTRA_REQUEST_PASSWORD);
		final String apiKey = intent
				.getStringExtra(CyleniaService.EXTRA_REQUEST_API_KEY);
		// A missing account id extra becomes -1 in the HTTP request.
		final long accountId = intent.getLongExtra(
				CyleniaService.EXTRA_REQUEST_ACCOUNT_ID, -1);

		HTTPRequest httpRequest = new HTTPRequest(username, password,
				accountId, apiKey);
		httpRequest.setHttpMethod(HTTPFetcher.HTTPMethod.GET);
		httpRequest.setUri(uri);

		return httpRequest;
	}

	private Uri createUri(GetPerformanceIntervalsRequest request) {
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("https");
		uriBuilder.authority("api.cylenia.com");
		// The check id is the last path segment, and path() replaces any earlier path.
		uriBuilder.path("/api/2.0/summary.performance/"
				+ request.getCheckId());

		return uriBuilder.build();
	}

	private void addHttpParams(HTTPRequest httpRequest,
			GetPerformanceIntervalsRequest request) {
		// Each query parameter is added only when set, so unset options are simply absent from the
		// URL.
		if (request.getFromTime() != null) {
			httpRequest.putParameter("from", request.getFromTime().longValue());
		}

		if (request.getToTime() != null) {
			httpRequest.putParameter("to", request.getToTime().longValue());
		}

		if (request.isUptimeIncluded() != null) {
			httpRequest.putParameter("includeuptime", request.isUptimeIncluded()
					.booleanValue());
		}

		if (request.getOrder() != null) {
			httpRequest.putParameter("order", request.getOrder());
		}

		if (request.getResolution() != null) {
			httpRequest.putParameter("resolution", request.getResolution());
		}
	}

	private GetPerformanceIntervalsResponse createResponse(
			CyleniaResponse.CyleniaResponseStatus status, byte[] data,
			PerformanceIntervalsSummary.Resolution resolution, int fromTime, int toTime, int requestCode) {
		PerformanceIntervalsSummary intervalsSummary = null;

		// Only an OK status with a body is parsed; otherwise the response still carries the status
		// and request code, but its summary is null.
		if ((status == CyleniaResponse.CyleniaResponseStatus.OK) && (data != null)) {
			Gson gson = new Gson();
			// The bytes are decoded with the platform's default charset.
			String serializedData = new String(data);
			Response response = gson.fromJson(serializedData, Response.class);

			if ((response != null) && (response.summary != null)) {
				List<Response.Summary.Interval> intervals = null;

				// Extract (set of) intervals from response, as the field
				// dependes on the resolution
				if (response.summary.hours != null) {
					// The first non-null list wins in the order hours, days, weeks, whatever
					// resolution was computed.
					intervals = response.summary.hours;
				} else if (response.summary.days != null) {
					intervals = response.summary.days;
				} else if (response.summary.weeks != null) {
					intervals = response.summary.weeks;
				}

				// Create the returned data structure
				if ((resolution != null) && (intervals != null)) {
					// The capacity matches the parsed list, but null entries are skipped, so the
					// result can be shorter.
					List<PerformanceInterval> performanceIntervals = new ArrayList<PerformanceInterval>(
							intervals.size());

					// Extract performance intervals
					for (Response.Summary.Interval interval : intervals) {
						PerformanceInterval performanceInterval = createPerformanceInterval(interval);

						if (performanceInterval != null) {
							performanceIntervals.add(performanceInterval);
						}
					}

					// Create summary
					intervalsSummary = new PerformanceIntervalsSummary(
							resolution, performanceIntervals, fromTime, toTime);
				}
			}
		}

		// Create response
		GetPerformanceIntervalsResponse result = new GetPerformanceIntervalsResponse(
				intervalsSummary, status, requestCode);
		return result;
	}

	private PerformanceInterval createPerformanceInterval(Response.Summary.Interval interval) {
		PerformanceInterval result = null;

		if (interval != null) {
			// The boxed Integer values are passed through unchanged, so a field absent from the
			// JSON reaches the builder as null.
			PerformanceInterval.Builder builder = new PerformanceInterval.Builder();
			builder.startTime(interval.starttime).avgResponseTime(
					interval.avgresponse).uptime(interval.uptime).downtime(
					interval.downtime).unmonitoredTime(interval.unmonitored);
			result = builder.build();
		}

		return result;
	}

	/**
	 * Gson fills these fields by name, so each field name must match its JSON key exactly.
	 */
	private static class Response {
		Summary summary;

		static class Summary {
			List<Interval> hours;
			List<Interval> days;
			List<Interval> weeks;

			static class Interval {
				Integer starttime;
				Integer avgresponse;
				Integer uptime;
				Integer downtime;
				Integer unmonitored;
			}
		}
	}
}
