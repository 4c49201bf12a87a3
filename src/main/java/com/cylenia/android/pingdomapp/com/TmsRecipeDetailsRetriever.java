/*
 * Fetches one TMS recipe with a GET on "tms.recipes/<id>", parses the body as a recipe list and
 * returns the entry whose id matches. The id and the credentials are fixed at construction.
 */
package com.cylenia.android.pingdomapp.com;

import com.cylenia.android.pingdomapp.model.TmsRecipe;

import java.util.NoSuchElementException;

/**
 * Retrieves one TMS recipe; the answer has the form of the recipe list, holding just this recipe.
 */
public class TmsRecipeDetailsRetriever {

    private final long mRecipeId;
    private final String mUsername;
    private final String mPassword;
    private final long mAccountId;

    public TmsRecipeDetailsRetriever(final long recipeId, final String username, final String password,
            final long accountId) {
        mRecipeId = recipeId;
        mUsername = username;
        mPassword = password;
        mAccountId = accountId;
    }

    public TmsRecipe retrieve() throws CyleniaApiException {
        CyleniaApiCall call = new CyleniaApiCall(HTTPFetcher.HTTPMethod.GET, "tms.recipes/" + mRecipeId,
                mUsername, mPassword, mAccountId);
        return call.fetch(this::recipeFromResponseData);
    }

    /**
     * Scans the list in order and returns the first match. An empty body gives an empty list, so
     * both it and a list without the id throw NoSuchElementException, which fetch turns into
     * CyleniaApiException.
     */
    private TmsRecipe recipeFromResponseData(final byte[] responseData) {
        for (TmsRecipe recipe : new TmsRecipesGson().fromJson(new String(responseData))) {
            if (recipe.getId() == mRecipeId) {
                return recipe;
            }
        }
        throw new NoSuchElementException("recipe " + mRecipeId + " is not in the answer");
    }
}
