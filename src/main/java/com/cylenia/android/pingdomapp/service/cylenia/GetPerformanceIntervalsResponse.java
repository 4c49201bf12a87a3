/*
 * Carries the result of a performance-intervals call back from the service: a status held by the
 * base response, the fetched summary, and the request code of the query it answers, all fixed at
 * construction.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import com.cylenia.android.pingdomapp.model.PerformanceIntervalsSummary;

public class GetPerformanceIntervalsResponse extends CyleniaResponse {
	private PerformanceIntervalsSummary intervalsSummary;
	/**
	 * Lets a receiver match this reply to the request that used the same code.
	 */
	private int requestCode;

	public GetPerformanceIntervalsResponse(
			PerformanceIntervalsSummary intervalsSummary,
			CyleniaResponseStatus status, int requestCode) {
		super(status);
		this.intervalsSummary = intervalsSummary;
		this.requestCode = requestCode;
	}

	@Override
	public String getAction() {
		return CyleniaService.ACTION_GetPerformanceIntervals;
	}

	/**
	 * @return The returned performance interval summary, which may be null due
	 *         to non-successful requests to Cylenia
	 */
	public PerformanceIntervalsSummary getPerformanceIntervalsSummary() {
		return intervalsSummary;
	}

	public int getRequestCode() {
		return requestCode;
	}
}
