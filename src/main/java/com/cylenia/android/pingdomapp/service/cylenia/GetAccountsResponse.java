package com.cylenia.android.pingdomapp.service.cylenia;

import com.cylenia.android.pingdomapp.model.Account;

import java.util.List;

/**
 * Class extends {@link CyleniaResponse} and will be used to transfer all accounts back 
 * to the activity.
 */
public class GetAccountsResponse extends CyleniaResponse {

	private List<Account> mAccounts;
	private Account mCurrentAccount;
	
	public GetAccountsResponse(List<Account> accounts, Account currentAccount, CyleniaResponseStatus status) {
		super(status);
		mAccounts = accounts;
		mCurrentAccount = currentAccount;
	}

	public List<Account> getAccounts() {
		return mAccounts;
	}

	public Account getCurrentAccount() {
		return mCurrentAccount;
	}
	
	@Override
	public String getAction() {
		return CyleniaService.ACTION_GetAccounts;
	}
}
