/*
 * Pauses or resumes checks as requested through a service Intent. handleIntent verifies the
 * action, copies the credentials and account id from the extras into fields, and decodes a
 * ModifyChecksRequest from the parameter bundle. It then sends one batch update for all regular
 * checks and one update per TMS check, and folds the per-updater status codes into a single
 * ModifyChecksResponse. The credential fields are overwritten on every call and read by the update
 * helpers, so they must be set before any update runs.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Intent;
import android.os.Bundle;

import com.cylenia.android.pingdomapp.com.HTTPFetcher;
import com.cylenia.android.pingdomapp.com.RegularChecksUpdater;
import com.cylenia.android.pingdomapp.com.TmsRecipeUpdater;

import java.util.ArrayList;
import java.util.List;

public class ModifyChecksHandler implements CyleniaHandler {
	private String mUsername, mPassword;
	private long mAccountId;

	@Override
	public CyleniaResponse handleIntent(Intent intent) {
		String action = intent.getAction();
		if (!action.equals(CyleniaService.ACTION_ModifyChecks)) {
			throw new IllegalArgumentException("Intent action is " + action);
		}

		initFieldsFromIntentExtras(intent);
		Bundle requestBundle = intent
				.getBundleExtra(CyleniaService.EXTRA_REQUEST_PARAMETERS);
		ModifyChecksRequest request = new ModifyChecksRequest(requestBundle);

		RegularChecksUpdater.RegularChecksUpdaterResponse regularCheckResponse = null;
		// Regular checks go in one call, which is skipped when their list is empty so it neither
		// runs nor counts toward the totals; an empty TMS list likewise produces no calls.
		if (request.getRegularCheckIds().size() > 0) {
			regularCheckResponse = updateRegularChecks(!request.isPaused(),
					request.getRegularCheckIds());
		}

		final boolean isTmsCheckActive = !request.isPaused();
		List<TmsRecipeUpdater.TmsRecipeUpdaterResponse> tmsCheckResponses = updateTmsChecks(
				isTmsCheckActive, request.getTmsCheckIds());

		return createModifyChecksResponse(regularCheckResponse,
				tmsCheckResponses);
	}

	private CyleniaResponse createModifyChecksResponse(
			RegularChecksUpdater.RegularChecksUpdaterResponse regularCheckResponse,
			List<TmsRecipeUpdater.TmsRecipeUpdaterResponse> tmsCheckResponses) {
		// Compute totals
		int totalUpdaters = tmsCheckResponses.size();
		totalUpdaters = regularCheckResponse != null ? (totalUpdaters + 1)
				: totalUpdaters;

		int totalSuccesses = 0;
		// -1 marks that no failure has been seen yet; a failing regular batch sets it first, so
		// its code wins over any later TMS failure.
		int firstError = -1;

		// Add regular check result
		if (regularCheckResponse != null) {
			if (CyleniaResponse.CyleniaResponseStatus.OK == CyleniaResponse
					.statusForCode(regularCheckResponse.getStatusCode())) {
				totalSuccesses++;
			} else {
				firstError = regularCheckResponse.getStatusCode();
			}
		}

		// Add tms check result
		for (TmsRecipeUpdater.TmsRecipeUpdaterResponse tmsCheckResponse : tmsCheckResponses) {
			if (CyleniaResponse.CyleniaResponseStatus.OK == CyleniaResponse
					.statusForCode(tmsCheckResponse.getStatusCode())) {
				totalSuccesses++;
			} else if (firstError == -1) {
				firstError = tmsCheckResponse.getStatusCode();
			}
		}

		// Create status based on totals
		if (totalSuccesses == totalUpdaters) { // all updates were successful
			return new ModifyChecksResponse(CyleniaResponse.CyleniaResponseStatus.OK, true);
		} else if (totalSuccesses > 0) { // some were successful
			return new ModifyChecksResponse(CyleniaResponse.CyleniaResponseStatus.OK, false);
		} else { // they all where unsuccessful
			return new ModifyChecksResponse(
					CyleniaResponse.statusForCode(firstError), false);
		}
	}

	private List<TmsRecipeUpdater.TmsRecipeUpdaterResponse> updateTmsChecks(boolean isActive,
			List<Long> checkIds) {
		List<TmsRecipeUpdater.TmsRecipeUpdaterResponse> tmsCheckResponses = new ArrayList<TmsRecipeUpdater.TmsRecipeUpdaterResponse>();
		for (long checkId : checkIds) {
			TmsRecipeUpdater.TmsRecipeUpdaterResponse response = updateTmsCheck(isActive,
					checkId);
			tmsCheckResponses.add(response);
		}
		return tmsCheckResponses;
	}

	private TmsRecipeUpdater.TmsRecipeUpdaterResponse updateTmsCheck(boolean isActive,
			long checkId) {
		TmsRecipeUpdater tmsRecipeUpdater = new TmsRecipeUpdater(
				new HTTPFetcher(), checkId, mUsername, mPassword, mAccountId);
		return isActive ? tmsRecipeUpdater.resume() : tmsRecipeUpdater.pause();
	}

	private RegularChecksUpdater.RegularChecksUpdaterResponse updateRegularChecks(boolean isActive,
			List<Long> checkIds) {
		RegularChecksUpdater regularChecksUpdater = new RegularChecksUpdater(
				new HTTPFetcher(), mUsername, mPassword, mAccountId);
		regularChecksUpdater.setActive(isActive);
		regularChecksUpdater.setCheckIds(checkIds);

		return regularChecksUpdater.update();
	}

	private void initFieldsFromIntentExtras(Intent intent) {
		mUsername = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_USERNAME);
		mPassword = intent.getStringExtra(CyleniaService.EXTRA_REQUEST_PASSWORD);
		// The account id falls back to -1 when the extra is missing.
		mAccountId = intent.getLongExtra(CyleniaService.EXTRA_REQUEST_ACCOUNT_ID,
				-1);
	}
}
