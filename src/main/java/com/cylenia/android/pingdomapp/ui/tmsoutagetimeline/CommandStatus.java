/*
 * Holds the outcome of one recipe command step: its state, name, start offset, duration and the
 * optional received HTML, headers and error text. The constructor turns a null name, HTML, headers
 * string or error message into an empty string, so those getters return non-null values unless
 * setHtml is later given null.
 */
package com.cylenia.android.pingdomapp.ui.tmsoutagetimeline;

import org.apache.commons.lang3.StringUtils;

public class CommandStatus {

	public enum State {
		OK, ERROR
	}
	
	// Mandatory attributes
	private State mState;
	private String mName;
	private long mStartTimeInMillis;
	private long mDurationInMillis;
	
	// Optional attributes
	private String mErrorMessage;
	private String mHeadersString;
	/**
	 * Has no constructor parameter, so it stays null until setContent is called.
	 */
	private String mContent;
	private String mHtml;


	/**
	 * startTimeInMillis is an offset within the run; the loader passes the summed durations of the
	 * earlier steps.
	 */
	public CommandStatus(State state, String name, long startTimeInMillis, long durationInMillis, String html, String headersString, String errorMessage) {
	    
		mState = state;
		mName = StringUtils.defaultString(name, "");
		mHtml = StringUtils.defaultString(html, "");
		mErrorMessage = StringUtils.defaultString(errorMessage, "");
		mHeadersString = StringUtils.defaultString(headersString, "");
		
		mStartTimeInMillis = startTimeInMillis;
		mDurationInMillis = durationInMillis;
	}

	public State getState() {
		return mState;
	}

	public String getName() {
		return mName;
	}

	public long getStartTimeInMillis() {
		return mStartTimeInMillis;
	}

	public long getDurationInMillis() {
		return mDurationInMillis;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		this.mContent = content;
	}

	public String getHtml() {
		return  mHtml;
	}

	public void setHtml(String html) {
		this.mHtml = html;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}

	public String getHeadersString() {
		return mHeadersString;
	}
	
	
	
}
