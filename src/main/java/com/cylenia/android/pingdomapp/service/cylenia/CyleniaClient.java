package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Context;
import android.content.Intent;

import com.cylenia.android.pingdomapp.model.Account;

import java.util.List;

public interface CyleniaClient {
	void setCredentials(Context context, String username, String password);

	void removeCredentials(Context context);

	String getUsername();

	String getPassword();

	void clearSession(Context context);

	void setAccounts(List<Account> accounts);

	List<Account> getAccounts();

	void setCurrentAccount(Account account);

	Account getCurrentAccount();

	Account getPrimaryAccount();

	boolean isCurrentAccountLoggedIn();

	boolean isUserLoggedIn();

	void send(Context context, CyleniaRequest request);

	void cancelCurrentAndPendingRequests(Context context);

	/**
	 * Creates an intent for sending the request to the Cylenia service, using
	 * the supplied context.
	 * 
	 * @return The assembled intent
	 */
	Intent getServiceIntent(Context context, CyleniaRequest request);
}
