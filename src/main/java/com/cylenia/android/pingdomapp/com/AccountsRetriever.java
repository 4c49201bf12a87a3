/*
 * Fetches the list of accounts visible to the given credentials and turns the JSON reply into
 * Account objects. retrieve builds a GET request and hands it to the injected HTTPFetcher. It then
 * reads the status code, body and cause back from that same fetcher. A 2xx reply is parsed through
 * the private Gson mirror classes and copied field by field into Account builders; any other
 * status, or a body that cannot be mapped, ends in a CyleniaApiException.
 */
package com.cylenia.android.pingdomapp.com;

import android.net.Uri;

import com.google.gson.Gson;
import com.cylenia.android.pingdomapp.model.Account;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AccountsRetriever {

	private final HTTPFetcher httpFetcher;
	private final String username;
	private final String password;

	public AccountsRetriever(HTTPFetcher httpFetcher, String username, String password) {
		this.httpFetcher = httpFetcher;
		// Null credentials become empty strings, so the getters and the request never see null.
		this.username = StringUtils.defaultString(username, "");
		this.password = StringUtils.defaultString(password, "");
	}
	
	public String getUsername() {
		return username;
	}
	
	public String getPassword() {
		return password;
	}
	
	public List<Account> retrieve() throws CyleniaApiException {
		httpFetcher.fetch(createHttpRequest());
		// Integer division keeps only the status class: 200 and 204 give 2 and are parsed, while
		// 301 gives 3 and 404 gives 4 and fall to the else branch.
		if (httpFetcher.getResponseCode() / 100 == 2) {
			try {
				return deserialize(httpFetcher.getResponseData());
			} catch (AccountsRetrieverDeserializerException accountsRetrieverDeserializerException) {
				// A 2xx reply whose body cannot be mapped is still reported as an API error, built
				// from the code and a true flag instead of the fetcher's cause.
				throw new CyleniaApiException(httpFetcher.getResponseCode(), true);
			}
		} else {
			throw new CyleniaApiException(httpFetcher.getResponseCode(), httpFetcher.getCause());
		}
	}
	
	private HTTPRequest createHttpRequest() {
		// -1 fills the account id slot here, while the contact and device requests pass the
		// caller's account id.
		HTTPRequest httpRequest = new HTTPRequest(username, password, -1, "YOUR_APP_KEY");
		httpRequest.setHttpMethod(HTTPFetcher.HTTPMethod.GET);
		httpRequest.setUri(createUri());
		return httpRequest;
	}
	
	private Uri createUri() {
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme("https");
		uriBuilder.authority("api.cylenia.com");
		uriBuilder.path("/api/2.0/accounts");
		return uriBuilder.build();
	}
	
	private List<Account> deserialize(byte[] data) throws AccountsRetrieverDeserializerException {
		try {
			List<Account> accounts = new ArrayList<Account>();

			// Bytes are decoded with the platform default charset.
			String jsonString = new String(data);
			Gson gson = new Gson();
			GsonResponse response = gson.fromJson(jsonString, GsonResponse.class);
			
			for (GsonResponse.GsonAccount gsonAccount : response.accounts) {
				accounts.add(createAccount(gsonAccount));
			}
			
			return accounts;
		} catch (Exception e) {
			throw new AccountsRetrieverDeserializerException();
		}
	}
	
	private Account createAccount(GsonResponse.GsonAccount gsonAccount) {
		return new Account.Builder()
				.id(gsonAccount.account_id)
				.name(gsonAccount.account_name)
				.email(gsonAccount.account_email)
				.description(gsonAccount.account_description)
				.company(gsonAccount.account_company)
				.accessLevel(gsonAccount.access_level)
				.imsId(gsonAccount.ims_id)
				.imsAccessLevel(gsonAccount.ims_access_level)
				.serviceType(gsonAccount.service_type)
				.build();
	}
	
	/**
	 * Field names must match the JSON keys exactly because Gson fills them by reflection; a
	 * renamed field is silently left at its default.
	 */
	private static class GsonResponse {
		@SuppressWarnings("unused")
		private List<GsonAccount> accounts;
		
		static class GsonAccount {
			@SuppressWarnings("unused")
			long account_id;
			@SuppressWarnings("unused")
			String account_name;
			@SuppressWarnings("unused")
			String account_email;
			@SuppressWarnings("unused")
			String account_description;
			@SuppressWarnings("unused")
			String account_company;
			@SuppressWarnings("unused")
			String access_level;
			@SuppressWarnings("unused")
			long ims_id;
			@SuppressWarnings("unused")
			String ims_access_level;
			@SuppressWarnings("unused")
			String service_type;
		}
	}
	
	public class AccountsRetrieverDeserializerException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
