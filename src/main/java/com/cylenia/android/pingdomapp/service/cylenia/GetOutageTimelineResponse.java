/*
 * Pairs an OutageTimeline with a response status for the outage timeline action; the handler gives
 * a built timeline only with OK and a null one with each error status.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import com.cylenia.android.pingdomapp.model.OutageTimeline;

/**
 * Response from {@link GetOutageTimelineHandler}.
 */
public class GetOutageTimelineResponse extends CyleniaResponse
{
	private OutageTimeline mOutageTimeline;

	public GetOutageTimelineResponse(OutageTimeline outageTimeline, CyleniaResponseStatus status)
	{
		super(status);

		mOutageTimeline = outageTimeline;
	}

	@Override
	public String getAction()
	{
		return CyleniaService.ACTION_GetOutageTimeline;
	}

	public OutageTimeline getOutageTimeline()
	{
		return mOutageTimeline;
	}
}
