package com.cylenia.android.pingdomapp.service.cylenia;

import android.os.Bundle;

/**
 * Class implements {@link CyleniaRequest} to retrieve account settings information from Cylenia service.
 */
public class GetAccountSettingsRequest implements CyleniaRequest {

	@Override
	public String getAction() {
	    return CyleniaService.ACTION_GetAccountSettings;
	}
	
	@Override
	public Bundle getParameters() {
		return null;
	}
}
