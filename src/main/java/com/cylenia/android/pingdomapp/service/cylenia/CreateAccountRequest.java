package com.cylenia.android.pingdomapp.service.cylenia;

import android.os.Bundle;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.EmailValidator;
import org.apache.commons.validator.routines.UrlValidator;

/**
 * Class implements {@link CyleniaRequest} and defines parameters with corresponding getter methods
 * that are necessary to request creation of new account.  
 */
public class CreateAccountRequest implements CyleniaRequest {

	// Bundle keys
	static final String PARAM_EMAIL      = "email";
	static final String PARAM_PASSWORD   = "password";
	static final String PARAM_CHECK_HOST = "checkHost";
	static final String PARAM_CHECK_NAME = "checkName";
	
	private final String mEmail;
	private final String mPassword;
	private final String mCheckHost;
	private final String mCheckName;
	private final boolean mIsCheckUriModified;
	
	/**
	 * Creates {@link CreateAccountRequest} by validating input parameters.
	 * 
	 * @param email - e-mail address
	 * @param password - password
	 * @param checkHost - host name or URI string
	 * @return {@link CreateAccountRequest} instance
	 * @throws {@link CreateAccountRequestException}
	 */
	public static CreateAccountRequest create(String email, String password, String checkHost) throws CreateAccountRequestException {
		email = StringUtils.defaultString(email, "").trim();
		password = StringUtils.defaultString(password, "").trim();
		checkHost = StringUtils.defaultString(checkHost, "").trim();
		
		boolean shouldExceptionBeThrown = false;
		boolean anyParameterEmpty = false;
		boolean passwordTooShort = false;
		boolean invalidEmail = false;
		boolean invalidScheme = false;
		boolean invalidHost = false;
		URI checkUri = null;
		
		if (isAnyParameterEmpty(email, password, checkHost)) {
			anyParameterEmpty = true;
			shouldExceptionBeThrown = true;
		}
		if (isPasswordTooShort(password)) {
			passwordTooShort = true;
			shouldExceptionBeThrown = true;
		}
		if (!EmailValidator.getInstance(false).isValid(email)) {
			invalidEmail = true;
			shouldExceptionBeThrown = true;
		}
		try {
			checkUri = createAndValidateCheckUri(checkHost);
		} catch (InvalidSchemeException schemeE) {
			invalidScheme = true;
			shouldExceptionBeThrown = true;
		} catch (InvalidHostException hostE) {
			invalidHost = true;
			shouldExceptionBeThrown = true;
		}
		
		if (shouldExceptionBeThrown) {
			throw new CreateAccountRequestException(anyParameterEmpty, passwordTooShort, invalidEmail, invalidScheme, invalidHost);
		} 
		
		CreateAccountRequest accountRequest = new CreateAccountRequest(email, password, checkUri.getHost(), checkUri.getHost(), isCheckUriOrHostModified(checkHost, checkUri));
		return accountRequest;
	}
	
	/**
	 * Checks if input host string differs from the host name of the {@link URI} (with or without "http://" prefix).
	 * 
	 * @return boolean false if input host is the same as host contained in {@link URI} object, true otherwise.
	 */
	private static boolean isCheckUriOrHostModified(String providedCheckHost, URI checkUri) {
		boolean checkUriOrHostWasModified = true;
		
		String checkUriWithOnlySchemeAndHost = "http://" + checkUri.getHost();
		if (checkUri.getHost().equals(providedCheckHost) || checkUriWithOnlySchemeAndHost.equals(providedCheckHost)) {
			checkUriOrHostWasModified = false;
		}
		
		return checkUriOrHostWasModified;
	}
	
	/**
	 * Creates and validates {@link URI} object from given check host string. Validation rules are defined by {@link UrlValidator}.
	 * If a scheme is given, it must be http or https; otherwise http is assumed.
	 * 
	 * @param checkHost - host name string
	 * @return {@link URI} object if creation and validation was successful.
	 * @throws {@link InvalidSchemeException} if URI object doesn't have valid scheme.
	 * @throws {@link InvalidHostException} if URI object doesn't have valid host name.
	 */
	private static URI createAndValidateCheckUri(String checkHost) throws InvalidSchemeException, InvalidHostException {
		UrlValidator urlVal = new UrlValidator(UrlValidator.ALLOW_ALL_SCHEMES);	
		URI checkUri = createUri(checkHost);
		if (checkUri != null && checkUri.getScheme() != null) {// Scheme is added along with host name
			if (!isUriSchemeValid(checkUri)) {
				throw new InvalidSchemeException();
			}
			if (!urlVal.isValid(checkUri.getScheme() + "://" + checkUri.getHost())) {// Check host part of URI
				throw new InvalidHostException();
			}
		} else {// No protocol scheme
			// Add http scheme to check the URI
			checkUri = createUri("http://" + checkHost);
			if (checkUri != null && checkUri.getHost() != null) {
				if (!urlVal.isValid(checkUri.toString())) {// Check host part of URI
					throw new InvalidHostException();
				}
			} else {
				throw new InvalidHostException();
			}
		}
		
		return checkUri;
	}
	
	private static URI createUri(String string) {
		URI url = null;
		try {
			url = new URI(string);
		} catch (URISyntaxException e) {
			// Invalid syntax: null is returned
		}
		return url;
	}
	
	private static boolean isAnyParameterEmpty(String email, String password, String checkHost) {
		return (email.length() == 0 || password.length() == 0 || checkHost.length() == 0);
	}
	
	private static boolean isUriSchemeValid(URI checkUri) {
		return ("http".equals(checkUri.getScheme()) || "https".equals(checkUri.getScheme()));
	}
	
	private static boolean isPasswordTooShort(String password) {
		return (password.length() < 5);
	}
	
	static CreateAccountRequest create(Bundle parameters) {
		CreateAccountRequest accountRequest = new CreateAccountRequest(
				parameters.getString(PARAM_EMAIL), 
				parameters.getString(PARAM_PASSWORD), 
				parameters.getString(PARAM_CHECK_HOST), 
				parameters.getString(PARAM_CHECK_NAME),
				false);
		return accountRequest;
	}
	
	CreateAccountRequest(String email, String password, String checkHost, String checkName, boolean isCheckUriModified) {
		mEmail = StringUtils.defaultString(email, "");
		mPassword = StringUtils.defaultString(password, "");
		mCheckHost = StringUtils.defaultString(checkHost, "");
		mCheckName = StringUtils.defaultString(checkName, "");
		mIsCheckUriModified = isCheckUriModified;
	}
	
	@Override
	public String getAction() {
	    return CyleniaService.ACTION_CreateAccount;
	}
	
	@Override
	public Bundle getParameters() {
		Bundle b = new Bundle();
		
		b.putString(PARAM_EMAIL, mEmail);
		b.putString(PARAM_PASSWORD, mPassword);
		b.putString(PARAM_CHECK_HOST, mCheckHost);
		b.putString(PARAM_CHECK_NAME, mCheckName);
		
		return b;
	}
	
	public String getEmail() {
		return mEmail;
	}
	
	public String getPassword() {
		return mPassword;
	}
	
	/** 
	 * Returns only host name without scheme prefix.
	 */
	public String getCheckHost() {
		return mCheckHost;
	}
	
	/**
	 * Returns check URI string built from host name. Scheme "http://" will be added to host name.
	 */
	public String getCheckUri() {
		return "http://" + mCheckHost;
	}
	
	public String getCheckName() {
		return mCheckName;
	}
	
	public boolean isCheckUriModified() {
		return mIsCheckUriModified;
	}
	
	/**
	 * Exception is thrown when host name is empty or creation & validation of {@link URI} has failed.
	 */
	public static class InvalidHostException extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Exception is thrown when scheme of {@link URI} object from host name is different then http and https.
	 */
	public static class InvalidSchemeException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * Exception for an e-mail address that isn't valid.
	 */
	public static class InvalidEmailException extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Exception for a password shorter than 5 characters.
	 */
	public static class PasswordTooShortException extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Exception for empty input parameters.
	 */
	public static class EmptyParametersException extends Exception {
		private static final long serialVersionUID = 1L;
	}
	
	/**
	 * Thrown when one or more input parameters are invalid. {@link #isAnyParameterEmpty()}, {@link #isPasswordTooShort()},
	 * {@link #isInvalidEmail()}, {@link #isInvalidScheme()} and {@link #isInvalidHost()} return true for each check
	 * that failed.
	 */
	public static class CreateAccountRequestException extends Exception {
		private static final long serialVersionUID = 1L;
		
		private final boolean mIsAnyParameterEmpty;
		private final boolean mIsPasswordTooShort;
		private final boolean mIsInvalidEmail;
		private final boolean mIsInvalidScheme;
		private final boolean mIsInvalidHost;
		
		public CreateAccountRequestException(boolean isAnyParameterEmpty, boolean isPasswordTooShort, boolean isInvalidEmail,
				boolean isInvalidScheme, boolean isInvalidHost) {
			mIsAnyParameterEmpty = isAnyParameterEmpty;
			mIsPasswordTooShort = isPasswordTooShort;
			mIsInvalidEmail = isInvalidEmail;
			mIsInvalidScheme = isInvalidScheme;
			mIsInvalidHost = isInvalidHost;
		}
		
		public boolean isAnyParameterEmpty() {
			return mIsAnyParameterEmpty;
		}
		
		public boolean isPasswordTooShort() {
			return mIsPasswordTooShort;
		}
		
		public boolean isInvalidEmail() {
			return mIsInvalidEmail;
		}
		
		public boolean isInvalidScheme() {
			return mIsInvalidScheme;
		}
		
		public boolean isInvalidHost() {
			return mIsInvalidHost;
		}
	}
}
