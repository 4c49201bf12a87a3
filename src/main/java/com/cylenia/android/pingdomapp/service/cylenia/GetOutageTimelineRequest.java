/*
 * Holds the check ID, the analysis ID and the from and to times of an outage timeline request, and
 * converts them to and from a Bundle under fixed keys. Unset values are null and are left out of
 * the bundle, so they stay unset after a round trip; the handler treats the times as seconds.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.os.Bundle;

public class GetOutageTimelineRequest implements CyleniaRequest
{
	/**
	 * The same keys are written by getParameters and read by the Bundle constructor, so both sides
	 * must keep them identical.
	 */
	static final String KEY_CHECK_ID = "checkID";
	static final String KEY_ANALYSIS_ID = "analysisID";
	static final String KEY_FROM_TIME = "fromTime";
	static final String KEY_TO_TIME = "toTime";

	private Long checkID;
	private Long analysisID;
	private Long fromTime;
	private Long toTime;

	public GetOutageTimelineRequest(Long checkID, Long analysisID, Long fromTime, Long toTime)
	{
		this.checkID = checkID;
		this.analysisID = analysisID;
		this.fromTime = fromTime;
		this.toTime = toTime;
	}

	public GetOutageTimelineRequest(Bundle parameters)
	{
		// A bundle is required; an empty bundle is accepted and leaves every field null.
		if (parameters == null)
		{
			throw new NullPointerException();
		}

		// containsKey is checked first because getLong returns 0 for a missing key, which would
		// turn an absent value into 0 instead of null.
		checkID = parameters.containsKey(KEY_CHECK_ID) ? parameters.getLong(KEY_CHECK_ID) : null;
		analysisID = parameters.containsKey(KEY_ANALYSIS_ID) ? parameters.getLong(KEY_ANALYSIS_ID) : null;
		fromTime = parameters.containsKey(KEY_FROM_TIME) ? parameters.getLong(KEY_FROM_TIME) : null;
		toTime = parameters.containsKey(KEY_TO_TIME) ? parameters.getLong(KEY_TO_TIME) : null;
	}

	@Override
	public String getAction()
	{
		return CyleniaService.ACTION_GetOutageTimeline;
	}

	@Override
	public Bundle getParameters()
	{
		Bundle parameters = new Bundle();

		if (checkID != null)
		{
			parameters.putLong(KEY_CHECK_ID, checkID);
		}

		if (analysisID != null)
		{
			parameters.putLong(KEY_ANALYSIS_ID, analysisID);
		}

		if (fromTime != null)
		{
			parameters.putLong(KEY_FROM_TIME, fromTime);
		}

		if (toTime != null)
		{
			parameters.putLong(KEY_TO_TIME, toTime);
		}

		return parameters;
	}

	public Long getCheckID()
	{
		return checkID;
	}

	public void setCheckID(Long checkID)
	{
		this.checkID = checkID;
	}

	public Long getAnalysisID()
	{
		return analysisID;
	}

	public void setAnalysisID(Long analysisID)
	{
		this.analysisID = analysisID;
	}

	public Long getFromTime()
	{
		return fromTime;
	}

	public void setFromTime(Long fromTime)
	{
		this.fromTime = fromTime;
	}

	public Long getToTime()
	{
		return toTime;
	}

	public void setToTime(Long toTime)
	{
		this.toTime = toTime;
	}
}
