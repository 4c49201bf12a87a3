/*
 * Identifies the alerting-engine request by its action alone; getParameters returns null because
 * nothing else is sent.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

import android.os.Bundle;

public class GetAlertingEngineRequest implements CyleniaRequest {
    @Override
    public String getAction() {
        return CyleniaService.ACTION_GET_ALERTING_ENGINE;
    }

    @Override
    public Bundle getParameters() {
        return null;
    }
}
