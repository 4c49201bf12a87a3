package com.cylenia.android.pingdomapp.com;

import com.google.gson.JsonParser;
import com.cylenia.android.pingdomapp.model.TmsRecipeState;

import java.util.List;

/**
 * Retrieves the states of a TMS recipe in a time window: {"states": [state, ...]}, each state in the
 * form read by {@link TmsRecipeStateTransitionsDeserializer}.
 */
public class TmsRecipeStatesRetriever extends TimeWindowRetriever {

    private long mTmsRecipeId;

    public TmsRecipeStatesRetriever(final String username, final String password, final long accountId) {
        super(username, password, accountId);
    }

    public void setTmsRecipeId(final long tmsRecipeId) {
        mTmsRecipeId = tmsRecipeId;
    }

    public List<TmsRecipeState> retrieve() throws CyleniaApiException {
        CyleniaApiCall call = createCall("tms.states/" + mTmsRecipeId);
        return call.fetch(responseData -> TmsRecipeStateTransitionsDeserializer.statesFromJson(
                new JsonParser().parse(new String(responseData)).getAsJsonObject().getAsJsonArray("states")));
    }
}
