package com.cylenia.android.pingdomapp.com;

import com.cylenia.android.pingdomapp.model.Outage;
import com.cylenia.android.pingdomapp.service.cylenia.CyleniaResponse;
import com.cylenia.android.pingdomapp.service.cylenia.GetAllOutagesHandler;

import java.util.List;

/**
 * Retrieves the outages of all regular checks in a time window.
 */
public class OutagesRetriever extends TimeWindowRetriever {

    public OutagesRetriever(final String username, final String password, final long accountId) {
        super(username, password, accountId);
    }

    public List<Outage> retrieve() throws CyleniaApiException {
        CyleniaApiCall call = createCall("summary.outage.all");
        // the handler of the service reads the same answer
        return call.fetch(responseData -> new GetAllOutagesHandler(new HTTPFetcher())
                .createResponse(CyleniaResponse.CyleniaResponseStatus.OK, responseData, 0)
                .getOutages());
    }
}
