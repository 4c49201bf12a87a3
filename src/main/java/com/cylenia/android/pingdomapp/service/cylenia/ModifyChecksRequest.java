/*
 * Holds a pause or resume command for two lists of check ids and converts it to and from a Bundle,
 * encoding each list as a comma-separated string.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ModifyChecksRequest implements CyleniaRequest {
	static final String KEY_PAUSED = "paused";
	static final String KEY_REGULAR_CHECK_IDS = "regular_check_ids";
	static final String KEY_TMS_CHECK_IDS = "tms_check_ids";

	private boolean mPaused;
	private List<Long> mRegularCheckIds;
	private List<Long> mTmsCheckIds;

	public ModifyChecksRequest(boolean paused, List<Long> regularCheckIds,
			List<Long> tmsCheckIds) {
		mPaused = paused;

		// The caller's list is kept as is, not copied, and a null list becomes empty, so the
		// getters never return null.
		mRegularCheckIds = regularCheckIds;
		if (mRegularCheckIds == null) {
			mRegularCheckIds = new ArrayList<Long>();
		}

		mTmsCheckIds = tmsCheckIds;
		if (mTmsCheckIds == null) {
			mTmsCheckIds = new ArrayList<Long>();
		}
	}

	ModifyChecksRequest(Bundle parameters) {
		if (parameters == null) {
			throw new NullPointerException("parameters is null");
		}

		// A missing key reads as false, which the handler treats as resume.
		mPaused = parameters.getBoolean(KEY_PAUSED);
		mRegularCheckIds = extractCheckIdsFromBundle(KEY_REGULAR_CHECK_IDS,
				parameters);
		mTmsCheckIds = extractCheckIdsFromBundle(KEY_TMS_CHECK_IDS, parameters);
	}

	/**
	 * A missing key, a null value or an empty string gives an empty list; otherwise each
	 * comma-separated part goes through Long.valueOf, so "5,7" gives [5, 7], and a blank or
	 * non-numeric part throws NumberFormatException.
	 */
	private ArrayList<Long> extractCheckIdsFromBundle(String key,
			Bundle parameters) {
		ArrayList<Long> checkIds = new ArrayList<>();
		if (parameters.containsKey(key)) {
			String checkIdsStr = parameters.getString(key);
			if (checkIdsStr != null && checkIdsStr.length() > 0) {
				String[] splitted = checkIdsStr.split(",");
				for (int i = 0; i < splitted.length; i++) {
					checkIds.add(Long.valueOf(splitted[i]));
				}
			}
		}

		return checkIds;
	}

	public boolean isPaused() {
		return mPaused;
	}

	public List<Long> getRegularCheckIds() {
		return mRegularCheckIds;
	}

	public List<Long> getTmsCheckIds() {
		return mTmsCheckIds;
	}

	public void setPaused(Boolean paused) {
		mPaused = paused;
	}

	@Override
	public String getAction() {
		return CyleniaService.ACTION_ModifyChecks;
	}

	@Override
	public Bundle getParameters() {
		Bundle parameters = new Bundle();
		parameters.putBoolean(KEY_PAUSED, mPaused);
		// An empty list joins to an empty string, which decodes back to an empty list.
		parameters.putString(KEY_REGULAR_CHECK_IDS,
				StringUtils.join(mRegularCheckIds, ','));
		parameters.putString(KEY_TMS_CHECK_IDS,
				StringUtils.join(mTmsCheckIds, ','));
		return parameters;
	}
}
