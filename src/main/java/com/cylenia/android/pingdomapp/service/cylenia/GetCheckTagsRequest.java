package com.cylenia.android.pingdomapp.service.cylenia;

import android.os.Bundle;

/**
 * Request GetCheckTags with one check id.
 */
public class GetCheckTagsRequest implements CyleniaRequest {
    static final String KEY_CHECK_ID = "checkId";

    private long mCheckId;

    public GetCheckTagsRequest(long checkId) {
        mCheckId = checkId;
    }

    /**
     * Constructor for use when reading data from a bundle.
     *
     * @throws NullPointerException if {@code bundle} is null
     */
    GetCheckTagsRequest(Bundle bundle) {
        if (bundle == null) {
            throw new NullPointerException();
        }
        mCheckId = (bundle.containsKey(KEY_CHECK_ID) ? bundle.getLong(KEY_CHECK_ID) : 0L);
    }

    @Override
    public String getAction() {
        return CyleniaService.ACTION_GetCheckTags;
    }

    @Override
    public Bundle getParameters() {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_CHECK_ID, mCheckId);
        return bundle;
    }

    public long getCheckId() {
        return mCheckId;
    }
}
