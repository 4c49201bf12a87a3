/*
 * Carries the id of one check through a Bundle under KEY_CHECK_ID. getParameters writes the id
 * there and the package-private Bundle constructor reads it back.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.os.Bundle;

public class GetCheckDetailsRequest implements CyleniaRequest {

    static final String KEY_CHECK_ID = "checkId";

    private final long checkId;

    public GetCheckDetailsRequest(long checkId) {
        this.checkId = checkId;
    }

    /**
     * A Bundle without the key yields a check id of 0, the Bundle.getLong default.
     */
    GetCheckDetailsRequest(Bundle parameters) {
        this.checkId = parameters.getLong(KEY_CHECK_ID);
    }

    public long getCheckId() {
        return checkId;
    }

    @Override
    public String getAction() {
        return CyleniaService.ACTION_GET_CHECK_DETAILS;
    }

    @Override
    public Bundle getParameters() {
        Bundle parameters = new Bundle();
        parameters.putLong(KEY_CHECK_ID, checkId);
        return parameters;
    }
}
