/*
 * Fetches the contacts of one account and maps the JSON reply into Contact objects. retrieve sends
 * a GET built from the stored credentials and account id through the injected HTTPFetcher, then
 * reads the status code, body and cause back from that fetcher. On a 2xx status the body is parsed
 * via the private Response mirror; otherwise, or when parsing fails, a CyleniaApiException is
 * thrown.
 */
package com.cylenia.android.pingdomapp.com;

import android.net.Uri;

import com.google.gson.Gson;
import com.cylenia.android.pingdomapp.model.Contact;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ContactsRetriever {

	private final HTTPFetcher httpFetcher;
	private final String username;
	private final String password;
	private final long accountId;

	public ContactsRetriever(HTTPFetcher httpFetcher, String username, String password, long accountId) {
		this.httpFetcher = httpFetcher;
		// Null credentials are stored as empty strings.
		this.username = StringUtils.defaultString(username, "");
		this.password = StringUtils.defaultString(password, "");
		this.accountId = accountId;
	}

	public List<Contact> retrieve() throws CyleniaApiException {
		httpFetcher.fetch(createHttpRequest());
		// Status class check: 200 / 100 is 2, so 2xx replies are parsed; 401 / 100 is 4, so it is
		// reported with the fetcher's cause.
		if (httpFetcher.getResponseCode() / 100 == 2) {
			try {
				return contactsFromData(httpFetcher.getResponseData());
			} catch (ContactsFromDataException contactsFromDataException) {
				throw new CyleniaApiException(httpFetcher.getResponseCode(), true);
			}
		} else {
			throw new CyleniaApiException(httpFetcher.getResponseCode(), httpFetcher.getCause());
		}
	}

	private HTTPRequest createHttpRequest() {
		HTTPRequest httpRequest = new HTTPRequest(username, password, accountId, "YOUR_APP_KEY");
		httpRequest.setHttpMethod(HTTPFetcher.HTTPMethod.GET);
		httpRequest.setUri(createUri());
		return httpRequest;
	}

	private Uri createUri() {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme("https");
		// For this plain host name, the encoded and unencoded authority setters give the same URI.
		builder.encodedAuthority("api.cylenia.com");
		builder.path("/api/2.0/contacts");
		return builder.build();
	}

	private List<Contact> contactsFromData(byte[] data) throws ContactsFromDataException {
		List<Contact> contacts = new ArrayList<Contact>();
		try {
			String responseString = new String(data);
			Gson gson = new Gson();
			Response response = gson.fromJson(responseString, Response.class);
			// A null response or a missing contacts list throws NullPointerException here, and the
			// catch below handles it.
			for (Response.Contact contactResponse : response.contacts) {
				contacts.add(createContact(contactResponse));
			}
		} catch (Exception e) {
			throw new ContactsFromDataException();
		}
		return contacts;
	}

	private Contact createContact(Response.Contact contactResponse) {
		Contact.Builder builder = new Contact.Builder();
		return builder.id(contactResponse.id.intValue())
			.name(contactResponse.name)
			.email(contactResponse.email)
			.type(contactResponse.type)
			.build();
	}

	private static class Response {
		@SuppressWarnings("unused")
		private List<Contact> contacts;

		/**
		 * Gson fills these by reflection, using the field names as JSON keys; id is a boxed
		 * Integer, so an absent id stays null.
		 */
		static class Contact {
			@SuppressWarnings("unused")
			Integer id;
			@SuppressWarnings("unused")
			String name;
			@SuppressWarnings("unused")
			String email;
			@SuppressWarnings("unused")
			String type;
		}
	}

	private static class ContactsFromDataException extends Exception {
		private static final long serialVersionUID = 1L;
	}
}
