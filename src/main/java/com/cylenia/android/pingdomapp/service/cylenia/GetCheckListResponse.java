package com.cylenia.android.pingdomapp.service.cylenia;

import com.cylenia.android.pingdomapp.model.Check;
import com.cylenia.android.pingdomapp.model.TmsRecipe;

import java.util.List;

public class GetCheckListResponse extends CyleniaResponse {
    private final List<Check> mChecks;
    private final List<TmsRecipe> mRecipes;

    /**
     * For internal use. Errors can be retrieved from {@link #getStatus()},
     * as working with null values and empty response can be ambiguous.
     *
     * Note that a successful response may very well contain zero checks.
     */
    GetCheckListResponse(List<Check> checks, List<TmsRecipe> recipes, CyleniaResponseStatus status) {
        super(status);
        mChecks = checks;
        mRecipes = recipes;
    }

    /**
     * A list containing the regular checks returned for the request.
     *
     * @return checks
     */
    public List<Check> getChecks() {
        return mChecks;
    }

    /**
     * A list containing the tms recipes returned for the request.
     *
     * @return recipes
     */
    public List<TmsRecipe> getRecipes() {
        return mRecipes;
    }

    @Override
    public String getAction() {
        return CyleniaService.ACTION_GetCheckList;
    }
}
