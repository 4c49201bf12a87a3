/*
 * Request descriptor for fetching accounts: it names the GetAccounts action and sends no parameter
 * bundle.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.os.Bundle;

public class GetAccountsRequest implements CyleniaRequest {

	@Override
	public String getAction() {
	    return CyleniaService.ACTION_GetAccounts;
	}
	
	@Override
	public Bundle getParameters() {
		return null;
	}
}
