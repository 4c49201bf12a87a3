/*
 * Pairs a request status with the URL of one check and reports the check-details action.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

public class GetCheckDetailsResponse extends CyleniaResponse {

    private String url;

    public GetCheckDetailsResponse(CyleniaResponseStatus status, String url) {
        super(status);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String getAction() {
        return CyleniaService.ACTION_GET_CHECK_DETAILS;
    }
}
