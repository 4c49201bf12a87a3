/*
 * GETs "tms.summary.state_transitions" for the window set through the inherited setters and parses
 * the body with TmsRecipesStateTransitionsGson.
 */
package com.cylenia.android.pingdomapp.com;

import com.cylenia.android.pingdomapp.model.TmsRecipeStateTransitions;

import java.util.List;

/**
 * Retrieves the state transitions of all TMS recipes in a time window.
 */
public class TmsAllRecipesStateTransitionsRetriever extends TimeWindowRetriever {

    public TmsAllRecipesStateTransitionsRetriever(final String username, final String password,
            final long accountId) {
        super(username, password, accountId);
    }

    public List<TmsRecipeStateTransitions> retrieve() throws CyleniaApiException {
        CyleniaApiCall call = createCall("tms.summary.state_transitions");
        // A non-2xx status throws before parsing; a RuntimeException from the parser reaches the
        // caller as a CyleniaApiException carrying the 2xx status.
        return call.fetch(responseData -> new TmsRecipesStateTransitionsGson().fromJson(new String(responseData)));
    }
}
