package com.cylenia.android.pingdomapp.service.cylenia;

import android.os.Bundle;

public class GetAllOutagesRequest implements CyleniaRequest {

    static final String KEY_CHECKID = "checkId";
    static final String KEY_FROM_TIME = "fromTime";
    static final String KEY_TO_TIME = "toTime";
    static final String KEY_REQUEST_CODE = "requestCode";

    private Long checkId;
    private Long fromTime;
    private Long toTime;
    private int requestCode;

    /**
     * Create request parameters
     *
     * @param checkId ID of the check
     * @param fromTime Start time of the outage
     * @param toTime End time of the outage
     * @param requestCode Unique identifier and result from request can be matched when processing it
     */
    public GetAllOutagesRequest(Long checkId, Long fromTime, Long toTime, int requestCode) {
        this.checkId = checkId;
        this.fromTime = fromTime;
        this.toTime = toTime;
        this.requestCode = requestCode;
    }

    /**
     * Create request parameters with bundle
     *
     * @param parameters Parameters
     * @see GetAllOutagesRequest#getParameters()
     */
    public GetAllOutagesRequest(Bundle parameters) {

        if(parameters == null) {
            throw new NullPointerException();
        }

        this.checkId = parameters.containsKey(KEY_CHECKID) ? parameters.getLong(KEY_CHECKID) : null;
        this.fromTime = parameters.containsKey(KEY_FROM_TIME) ? parameters.getLong(KEY_FROM_TIME) : null;
        this.toTime = parameters.containsKey(KEY_TO_TIME) ? parameters.getLong(KEY_TO_TIME) : null;
        this.requestCode = parameters.getInt(KEY_REQUEST_CODE, -1);
    }

    @Override
    public String getAction() {
        return CyleniaService.ACTION_GetAllOutages;
    }

    @Override
    public Bundle getParameters() {
        Bundle parameters = new Bundle();

        if(checkId != null) {
            parameters.putLong(KEY_CHECKID, checkId);
        }
        if(fromTime != null) {
            parameters.putLong(KEY_FROM_TIME, fromTime);
        }
        if(toTime != null) {
            parameters.putLong(KEY_TO_TIME, toTime);
        }

        parameters.putInt(KEY_REQUEST_CODE, requestCode);

        return parameters;
    }

    public Long getCheckId() {
        return checkId;
    }

    public void setCheckId(Long sensorID) {
        this.checkId = sensorID;
    }

    public Long getFromTime() {
        return fromTime;
    }

    public Long getToTime() {
        return toTime;
    }

    public int getRequestCode() {
        return requestCode;
    }

}
