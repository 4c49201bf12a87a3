/*
 * Gives the app one entry point for account state, the saved login and requests to CyleniaService.
 * Account reads and writes go straight to an AccountStore. The login goes to a CyleniaCredentials,
 * which loads any saved values when this object is built. To send a request, its action and
 * parameters are copied into a service Intent along with the current username, password, API key
 * extra and current account id, and the service is started with it. A separate Cancel intent asks
 * the service to drop queued and running work.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.content.Context;
import android.content.Intent;

import com.cylenia.android.pingdomapp.model.Account;
import com.cylenia.android.pingdomapp.store.AccountStore;

import java.util.List;
import java.util.Locale;

public class CyleniaClientImpl implements CyleniaClient {
    private CyleniaCredentials mCredentials;
    private AccountStore mAccountStore;

    public CyleniaClientImpl(Context context) {
        mCredentials = new CyleniaCredentials(context);
        mAccountStore = new AccountStore(context);
    }

    public Account getPrimaryAccount() {
        return mAccountStore.getPrimaryAccount();
    }

    public Account getCurrentAccount() {
        return mAccountStore.getCurrentAccount();
    }
    
    public void setCurrentAccount(Account account) {
        mAccountStore.setCurrentAccount(account);
    }

    public List<Account> getAccounts() {
        return mAccountStore.getAccounts();
    }

    public void setAccounts(List<Account> accounts) {
        mAccountStore.setAccounts(accounts);
    }

    public void setCredentials(Context context, String username, String password) {
        mCredentials.write(context, username, password);
    }
    
    public void removeCredentials(Context context) {
        mCredentials.clear(context);
    }

    /**
     * Clears the account store first and then the saved login, so afterwards getUsername and
     * getPassword return empty strings and isUserLoggedIn is false.
     */
    public void clearSession(Context context) {
        mAccountStore.clear();
        mCredentials.clear(context);
    }

    public boolean isUserLoggedIn()
    {
        // Both values must be non-empty; they are empty strings after a clear or when nothing was
        // ever saved.
        return getUsername().length() > 0 && getPassword().length() > 0;
    }

    public String getUsername() {
        return mCredentials.getUsername();
    }

    public String getPassword() {
        return mCredentials.getPassword();
    }

    /**
     * True only when a login is present and it equals the current account's email, ignoring case;
     * for example username "ABC" matches email "abc". Locale.US keeps the lower-casing the same
     * whatever the device language.
     */
    public boolean isCurrentAccountLoggedIn() {
    	Account account = this.getCurrentAccount();
    	boolean loggedIn = false;
    	
    	if (this.isUserLoggedIn() && account != null && account.getEmail() != null)
    	{
    		String username = mCredentials.getUsername().toLowerCase(Locale.US);
    		String accountEmail = account.getEmail().toLowerCase(Locale.US);
    		loggedIn = username.equals(accountEmail);
    	}
    	
    	return loggedIn;
    }

    public void send(Context context, CyleniaRequest request) {
        Intent intent = getServiceIntent(context, request);
        context.startService(intent);
    }

    /**
     * Takes the same startService path as a request; the service handles this action by dropping
     * every queued request and cancelling the fetch in progress.
     */
    public void cancelCurrentAndPendingRequests(Context context) {
        Intent intent = new Intent(context, CyleniaService.class);
        intent.setAction(CyleniaService.ACTION_Cancel);
        context.startService(intent);
    }

    /**
     * Every extra except the API key is added only when its source is non-null, so a request sent
     * before any account is chosen carries no account id extra.
     */
    public Intent getServiceIntent(Context context, CyleniaRequest request) {
        Intent intent = new Intent(context, CyleniaService.class);
        intent.setAction(request.getAction());

        putRequestParametersIntoIntentExtras(request, intent);
        putCredentialsIntoIntentExtras(intent);
        putRequestHeadersIntoIntentExtras(intent);

        return intent;
    }

    private void putRequestHeadersIntoIntentExtras(Intent intent) {
        putApiKeyHeaderIntoIntentExtras(intent);
        putAccountIdHeaderIntoIntentExtras(intent);
    }

    private void putAccountIdHeaderIntoIntentExtras(Intent intent) {
        Account currentAccount = getCurrentAccount();
        if (currentAccount != null) {
            intent.putExtra(CyleniaService.EXTRA_REQUEST_ACCOUNT_ID, currentAccount.getId());
        }
    }

    private void putApiKeyHeaderIntoIntentExtras(Intent intent) {
    	intent.putExtra(CyleniaService.EXTRA_REQUEST_API_KEY, "");
    }

    private void putCredentialsIntoIntentExtras(Intent intent) {
        putUsernameIntoIntentExtras(intent);
        putPasswordIntoIntentExtras(intent);
    }
    
    private void putPasswordIntoIntentExtras(Intent intent) {
        if (mCredentials.getPassword() != null) {
            intent.putExtra(CyleniaService.EXTRA_REQUEST_PASSWORD, mCredentials.getPassword());
        }
    }
    
    private void putUsernameIntoIntentExtras(Intent intent) {
        if (mCredentials.getUsername() != null) {
            intent.putExtra(CyleniaService.EXTRA_REQUEST_USERNAME, mCredentials.getUsername());
        }
    }

    private void putRequestParametersIntoIntentExtras(CyleniaRequest request, Intent intent) {
        if (request.getParameters() != null) {
            intent.putExtra(CyleniaService.EXTRA_REQUEST_PARAMETERS, request.getParameters());
        }
    }
}
