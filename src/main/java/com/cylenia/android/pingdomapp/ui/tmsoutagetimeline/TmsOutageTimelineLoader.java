/*
 * Fetches a recipe's details and its raw results within 50 of the error-start timestamp, picks the
 * raw result that starts exactly at that timestamp, and converts its ingredients into
 * CommandStatus entries. Loaded values are cached in fields: onStartLoading redelivers them once
 * loading has finished and otherwise forces a background load. An API failure clears the fields
 * and yields an unsuccessful result. If no raw result matches, the load still succeeds, with null
 * statuses and zero times.
 */
package com.cylenia.android.pingdomapp.ui.tmsoutagetimeline;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.cylenia.android.pingdomapp.com.CyleniaApiException;
import com.cylenia.android.pingdomapp.com.TmsRecipeDetailsRetriever;
import com.cylenia.android.pingdomapp.com.TmsRecipeRawResultsRetriever;
import com.cylenia.android.pingdomapp.model.TmsRecipe;
import com.cylenia.android.pingdomapp.model.TmsRecipeIngredient;
import com.cylenia.android.pingdomapp.model.TmsRecipeRawResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TmsOutageTimelineLoader extends AsyncTaskLoader<TmsOutageTimelineResult> {

	/**
	 * Set after loadInBackground completes and cleared by resetLoadedData; onStartLoading checks
	 * it to choose between redelivering and loading.
	 */
	private boolean mDidFinishLoading;
	private boolean mDidSucceed;
	private String mRecipeName;
	private String mRecipeLocation;
	private long mStartUnixTimestamp;
	private long mOutageDurationInMillis;
	private List<CommandStatus> mCommandStatuses;
	private String mHtml = "";

	public String getHtml() {
		return mHtml;
	}

	public void setHtml(String html) {
		this.mHtml = html;
	}

	private long mRecipeId;
	private long mErrorStartUnixTimestamp;
	private String mUsername;
	private String mPassword;
	private long mAccountId;
	
	public TmsOutageTimelineLoader(Context context, 
			long recipeId, 
			String username, 
			String password, 
			long accountId, 
			long errorStartUnixTimestamp) {
		
		super(context);
		
		mRecipeName = "";
		mRecipeLocation = "";
		mCommandStatuses = null;

		mRecipeId = recipeId;
		mErrorStartUnixTimestamp = errorStartUnixTimestamp;
	    mUsername = StringUtils.defaultString(username, "");
	    mPassword = StringUtils.defaultString(password, "");
		mAccountId = accountId;
	}
	
	@Override
	public TmsOutageTimelineResult loadInBackground() {
		
		try {
			TmsRecipe tmsRecipe = retrieveTmsRecipeDetails();
			List<TmsRecipeRawResult> tmsRecipeRawResults = retrieveTmsRecipeRawResults();

			mRecipeName = StringUtils.defaultString(tmsRecipe.getName(), "");
			mRecipeLocation = StringUtils.defaultString(tmsRecipe.getKitchen(), "");
			// The inner catch lets a missing matching run still count as success, keeping the name
			// and location while the time fields stay at their earlier values.
			try {
				TmsRecipeRawResult rawResult = findRawResult(tmsRecipeRawResults, mErrorStartUnixTimestamp);
				
				mStartUnixTimestamp = rawResult.getStartUnixTimestamp();
				mOutageDurationInMillis = rawResult.getDurationInMillis();
				mCommandStatuses = commandStatusesFromTmsRecipeRawResult(rawResult);

				rawResult.getIngredients();
			} catch (TmsRecipeRawResultNotFoundException e) {
			}
			
			// Reached only when both API calls returned without throwing.
			mDidSucceed = true;
		} catch (CyleniaApiException e) {
			resetLoadedData();
		}
		
		mDidFinishLoading = true;
		return new TmsOutageTimelineResult(mDidSucceed, mRecipeName, mRecipeLocation, mStartUnixTimestamp, mOutageDurationInMillis, mCommandStatuses);
	}

	private List<CommandStatus> commandStatusesFromTmsRecipeRawResult(TmsRecipeRawResult rawResult) {
		
		List<CommandStatus> commandStatuses = new ArrayList<CommandStatus>();
		List<TmsRecipeIngredient> ingredients = rawResult.getIngredients();
		
		// Offsets accumulate: durations 200, 300 and 150 give start times 0, 200 and 500.
		long startTimeInMillis = 0;
		for ( TmsRecipeIngredient ingredient : ingredients ) {
			// Only the exact string "SUCCESS" maps to OK; any other value, including null, becomes
			// ERROR.
			CommandStatus.State state = "SUCCESS".equals ( ingredient.getResult() ) ? CommandStatus.State.OK : CommandStatus.State.ERROR;
			commandStatuses.add( new CommandStatus( state, ingredient.getCommand(), startTimeInMillis, ingredient.getDurationInMillis(), ingredient.getHtml(), ingredient.getHeadersString(), 
					ingredient.getErrorMessage()) );
			startTimeInMillis += ingredient.getDurationInMillis();
		}
		
		return commandStatuses;
	}

	private TmsRecipe retrieveTmsRecipeDetails() throws CyleniaApiException {
		
		TmsRecipeDetailsRetriever recipeDetailsRetriever = 
				new TmsRecipeDetailsRetriever (
						mRecipeId, 
						mUsername,
						mPassword,
						mAccountId );
		
		return recipeDetailsRetriever.retrieve();
	}
	
	private List<TmsRecipeRawResult> retrieveTmsRecipeRawResults() throws CyleniaApiException {
		
		TmsRecipeRawResultsRetriever rawResultsRetriever = 
				new TmsRecipeRawResultsRetriever(
						mUsername, 
						mPassword, 
						mAccountId );

		rawResultsRetriever.setTmsRecipeId( mRecipeId );
		// Asks for a window of 50 either side of the timestamp, so 1000 requests 950 to 1050;
		// findRawResult then still requires an exact match.
		rawResultsRetriever.setFromUnixTimestamp( mErrorStartUnixTimestamp - 50 );
		rawResultsRetriever.setToUnixTimestamp( mErrorStartUnixTimestamp + 50 );
		
		return rawResultsRetriever.retrieve();
	}

	private TmsRecipeRawResult findRawResult (
			List<TmsRecipeRawResult> recipeRawResults,
			long errorStartUnixTimestamp) 
			throws TmsRecipeRawResultNotFoundException {
		
		// The first result whose start equals the timestamp exactly wins; other results in the
		// window are ignored.
		for ( TmsRecipeRawResult result : recipeRawResults ) {
			if ( result.getStartUnixTimestamp() == errorStartUnixTimestamp ) {
				return result;
			}
		}
		
		throw new TmsRecipeRawResultNotFoundException();
	}

	@Override
	public void deliverResult(TmsOutageTimelineResult result) {
	   if (isReset()) {
		      // Don't bother delivering results if we've already been reset
		      return;
		   }

		   super.deliverResult(result);
	}

	@Override
	protected void onStartLoading() {	
	
		// Redelivering the cached values avoids another network fetch when the loader is started
		// again, for example after the activity is recreated.
		if (mDidFinishLoading) {
			deliverResult( new TmsOutageTimelineResult(
					mDidSucceed, 
					mRecipeName, 
					mRecipeLocation,
					mStartUnixTimestamp, 
					mOutageDurationInMillis, 
					mCommandStatuses) );
			
		} else {
			forceLoad();
		}
	}
	
	@Override
	protected void onStopLoading() {
		cancelLoad();
	}
	
	@Override
	protected void onReset() {
		onStopLoading();
		// Clearing the cache also resets mDidFinishLoading, so the next start triggers a fresh
		// load.
		resetLoadedData();
	}
	
	@Override
	public void onCanceled(TmsOutageTimelineResult data) {
		super.onCanceled(data);
	}
	
	private void resetLoadedData() {
		mDidFinishLoading = false;
		mDidSucceed = false;

		mRecipeName = "";
		mRecipeLocation = "";
		mStartUnixTimestamp = 0;
		mOutageDurationInMillis = 0;
		mCommandStatuses = null;
	}
	
	/**
	 * Checked exception used only inside loadInBackground to signal that no raw result matched the
	 * timestamp.
	 */
	private static class TmsRecipeRawResultNotFoundException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
