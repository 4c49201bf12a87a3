/*
 * Base of every service reply: holds its status and names the action the reply is broadcast under.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

public abstract class CyleniaResponse {
	protected CyleniaResponseStatus mStatus;
	
	public enum CyleniaResponseStatus {
        OK, NETWORK_ERROR, AUTHORIZATION_ERROR
    }
	
	/**
	 * 401 gives AUTHORIZATION_ERROR; any 2xx gives OK (204 / 100 == 2); anything else, such as 403
	 * or 500, gives NETWORK_ERROR.
	 */
	public static CyleniaResponseStatus statusForCode(int code) {
		CyleniaResponseStatus status;
        if (code == 401) status = CyleniaResponseStatus.AUTHORIZATION_ERROR;
        else if (code / 100 == 2) status = CyleniaResponseStatus.OK;
        else status = CyleniaResponseStatus.NETWORK_ERROR;
        return status;
	}
	
	public CyleniaResponse(CyleniaResponseStatus status)
	{
		mStatus = status;
	}
	
	public CyleniaResponseStatus getStatus() {
		return mStatus;
	}

    public abstract String getAction();
}
