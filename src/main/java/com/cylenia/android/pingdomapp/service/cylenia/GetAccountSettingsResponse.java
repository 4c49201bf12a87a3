package com.cylenia.android.pingdomapp.service.cylenia;

import com.cylenia.android.pingdomapp.model.Settings;

/**
 * Class extends {@link CyleniaResponse} and will be used to transfer account settings information back to the activity.
 */
public class GetAccountSettingsResponse extends CyleniaResponse {

	private Settings mSettings;

	GetAccountSettingsResponse(Settings settings, CyleniaResponseStatus status) {
		super(status);
		mSettings = settings;
	}

	public Settings getSettings() {
		return mSettings;
	}
	
	@Override
	public String getAction() {
		return CyleniaService.ACTION_GetAccountSettings;
	}
}
