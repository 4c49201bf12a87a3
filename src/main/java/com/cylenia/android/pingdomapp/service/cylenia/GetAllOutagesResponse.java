package com.cylenia.android.pingdomapp.service.cylenia;

import com.cylenia.android.pingdomapp.model.Outage;

import java.util.List;

public class GetAllOutagesResponse extends CyleniaResponse {

    private List<Outage> outages;
    private int requestCode;

    /**
     * Create response object for get all outages request.
     * @param outages List of outages from request
     * @param status The reason for why the request was successful/unsuccesful
     * @param requestCode Unique request code than can be used
     */
    GetAllOutagesResponse(List<Outage> outages, CyleniaResponseStatus status, int requestCode) {
        super(status);
        this.outages = outages;
        this.requestCode = requestCode;
    }

    @Override
    public String getAction() {
        return CyleniaService.ACTION_GetAllOutages;
    }

    /**
     * List of outages from get all outage request.
     *
     * @return Get outage list. Never null, but can be empty
     */
    public List<Outage> getOutages() {
        return outages;
    }

    /**
     * Get request code.
     *
     * @return Unique request code
     */
    public int getRequestCode() {
        return requestCode;
    }
}
