/*
 * Describes a performance-intervals query for one check over a time window and moves it to and
 * from a Bundle for the service. Callers either build it directly from a check id, a window and a
 * request code, or rebuild it from a Bundle. Both paths reject a missing id or bound, and a window
 * whose start is after its end, then derive the resolution from the window length. getParameters
 * writes every field, including resolution, back under the same keys, and getAction ties the
 * request to the performance-intervals action.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.os.Bundle;

import java.util.concurrent.TimeUnit;

public class GetPerformanceIntervalsRequest implements CyleniaRequest {
	static final String KEY_CHECK_ID = "checkid";
	static final String KEY_FROM_TIME = "from";
	static final String KEY_TO_TIME = "to";
	static final String KEY_INCLUDE_UPTIME = "includeuptime";
	static final String KEY_ORDER = "order";
	static final String KEY_RESOLUTION = "resolution";
	static final String KEY_REQUEST_CODE = "requestCode";
	/**
	 * Caller-chosen value that is copied unchanged into the parameter Bundle; it reads as -1 when
	 * rebuilt from a Bundle that lacks it.
	 */
	private int requestCode;
	private Long checkId;
	private Long fromTime;
	private Long toTime;
	private Boolean includeUptime;
	private String order;
	private String resolution;

	private GetPerformanceIntervalsRequest() {
	}

	public GetPerformanceIntervalsRequest(Long checkId, Long fromTime,
			Long toTime, int requestCode) {
		if (checkId == null) {
			throw new NullPointerException("checkId is null");
		}

		if (fromTime == null) {
			throw new NullPointerException("fromTime is null");
		}

		if (toTime == null) {
			throw new NullPointerException("toTime is null");
		}

		// Equal bounds pass, giving a zero-length window and hourly resolution.
		if (fromTime > toTime) {
			throw new IllegalArgumentException("fromTime is larger than toTime");
		}

		this.checkId = checkId;
		this.fromTime = fromTime;
		this.toTime = toTime;
		this.requestCode = requestCode;
		// Defaults used only when building directly: uptime is included and the order is
		// ascending.
		this.includeUptime = true;
		this.order = "asc";
		this.resolution = calculateResolution();
	}

	/**
	 * Only the check id and the two bounds are enforced here; the uptime flag and the order stay
	 * null when their keys are absent, and any stored resolution is ignored because it is
	 * recomputed below.
	 */
	public GetPerformanceIntervalsRequest(Bundle parameters) {
		if (parameters == null) {
			throw new NullPointerException("parameters is null");
		}

		// Extract parameters
		checkId = parameters.containsKey(KEY_CHECK_ID) ? Long
				.valueOf(parameters.getLong(KEY_CHECK_ID)) : null;
		fromTime = parameters.containsKey(KEY_FROM_TIME) ? Long
				.valueOf(parameters.getLong(KEY_FROM_TIME)) : null;
		toTime = parameters.containsKey(KEY_TO_TIME) ? Long.valueOf(parameters
				.getLong(KEY_TO_TIME)) : null;
		includeUptime = parameters.containsKey(KEY_INCLUDE_UPTIME) ? Boolean
				.valueOf(parameters.getBoolean(KEY_INCLUDE_UPTIME)) : null;
		order = parameters.containsKey(KEY_ORDER) ? parameters
				.getString(KEY_ORDER) : null;
		requestCode = parameters.getInt(KEY_REQUEST_CODE, -1);

		// Assert that all parameters have been set
		if (checkId == null) {
			throw new NullPointerException("checkId is null");
		}

		if (fromTime == null) {
			throw new NullPointerException("fromTime is null");
		}

		if (toTime == null) {
			throw new NullPointerException("toTime is null");
		}

		if (fromTime > toTime) {
			throw new IllegalArgumentException("fromTime is larger than toTime");
		}

		this.resolution = calculateResolution();
	}

	public Long getCheckId() {
		return checkId;
	}

	public Long getFromTime() {
		return fromTime;
	}

	public Long getToTime() {
		return toTime;
	}

	public Boolean isUptimeIncluded() {
		return includeUptime;
	}

	public String getOrder() {
		return order;
	}

	public String getResolution() {
		return resolution;
	}

	public int getRequestCode() {
		return requestCode;
	}

	@Override
	public String getAction() {
		return CyleniaService.ACTION_GetPerformanceIntervals;
	}

	@Override
	public Bundle getParameters() {
		Bundle parameters = new Bundle();
		parameters.putLong(KEY_CHECK_ID, checkId);
		parameters.putLong(KEY_FROM_TIME, fromTime);
		parameters.putLong(KEY_TO_TIME, toTime);
		parameters.putBoolean(KEY_INCLUDE_UPTIME, includeUptime);
		parameters.putString(KEY_ORDER, order);
		parameters.putString(KEY_RESOLUTION, resolution);
		parameters.putInt(KEY_REQUEST_CODE, requestCode);

		return parameters;
	}

	/**
	 * Treats the window as seconds and picks daily buckets from 30 days (2,592,000 s) upward and
	 * hourly ones below that; for example, from 0 to 2,592,000 gives day, and from 0 to 2,591,999
	 * gives hour.
	 */
	private String calculateResolution() {
		String result = "hour";
		long duration = toTime - fromTime;

		if (duration >= TimeUnit.DAYS.toSeconds(30)) {
			result = "day";
		}

		return result;
	}
}
