package com.cylenia.android.pingdomapp.service.cylenia;

import org.apache.commons.lang3.StringUtils;

/**
 * Class extends {@link CyleniaResponse} and contains fields 
 * from the HTTP response to CreateAccountRequest.
 */
public class CreateAccountResponse extends CyleniaResponse {
	
	private final String mErrorTitle;
	private final String mErrorMessage;
	
	public CreateAccountResponse(CyleniaResponseStatus status) {
		super(status);
		mErrorTitle = "";
		mErrorMessage = "";
	}

	public CreateAccountResponse(CyleniaResponseStatus status, String errorTitle, String errorMessage) {
		super(status);
		mErrorTitle = StringUtils.defaultString(errorTitle, "");
		mErrorMessage = StringUtils.defaultString(errorMessage, ""); 
	}
	
	@Override
	public String getAction() {
		return CyleniaService.ACTION_CreateAccount;
	}  
	
	/**
	 * Returns title of the error received from CreateAccountRequest in case of network error.
	 * In case of {@link CyleniaResponseStatus#OK} the string will be empty.
	 * 
	 * @return Error title string
	 */
	public String getErrorTitle() {
		return mErrorTitle;
	}
	
	/**
	 * Returns message received from CreateAccountRequest in case of network error.
	 * In case of {@link CyleniaResponseStatus#OK} the string will be empty.
	 * 
	 * @return Error message string
	 */
	public String getErrorMessage() {
		return mErrorMessage;
	}
}
