/*
 * Result of the alerting-engine call: the owner's engine value, primary contact id and account id.
 * Each is boxed so that null can mean the request failed or the owner or contact was not found.
 */
package com.cylenia.android.pingdomapp.service.cylenia;

public class GetAlertingEngineResponse extends CyleniaResponse {

    private final Integer alertingEngine;
    private final Long alertingContactId;
    private final Long accountId;

    /**
     * The type argument becomes the alerting engine and id becomes the primary contact id.
     */
    public GetAlertingEngineResponse(CyleniaResponseStatus status, Integer type,
                                     Long id, Long accountId) {
        super(status);
        this.alertingEngine = type;
        this.alertingContactId = id;
        this.accountId = accountId;
    }

    public Integer getAlertingEngine() {
        return alertingEngine;
    }

    public Long getAlertingContactId() {
        return alertingContactId;
    }

    public Long getAccountId() {
        return accountId;
    }

    @Override
    public String getAction() {
        return CyleniaService.ACTION_GET_ALERTING_ENGINE;
    }
}
