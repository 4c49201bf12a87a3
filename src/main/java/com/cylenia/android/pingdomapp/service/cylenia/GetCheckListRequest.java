package com.cylenia.android.pingdomapp.service.cylenia;

import android.os.Bundle;

public final class GetCheckListRequest implements CyleniaRequest {
    static final String KEY_LIMIT = "limit";
    static final String KEY_OFFSET = "offset";

    private Integer limit;
    private Integer offset;

    public GetCheckListRequest() {}

    /**
     * Constructor for use when reading data from a bundle.
     *
     * @throws NullPointerException if {@code bundle} is null
     */
    GetCheckListRequest(Bundle bundle) {
        if (bundle == null) {
            throw new NullPointerException();
        }

        limit = (bundle.containsKey(KEY_LIMIT) ? bundle.getInt(KEY_LIMIT) : null);
        offset = (bundle.containsKey(KEY_OFFSET) ? bundle.getInt(KEY_OFFSET) : null);
    }

    /* Getters and setters. */

    /**
     * Maximum amount of checks to be returned in the result, or null if not set.
     *
     * @return the request's limit
     */
    public Integer getLimit() {
        return limit;
    }

    /**
     * @param limit Limit request to return not more than this many checks
     * @see #getLimit()
     */
    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    /**
     * Position of the first check in the set to return, or null if not set.
     *
     * @return the request's offset
     */
    public Integer getOffset() {
        return offset;
    }

    /**
     * @param offset Starting position in checks
     * @see #getOffset()
     */
    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    /* Methods from CyleniaRequest. */

    /**
     * @return {@link com.cylenia.android.pingdomapp.service.cylenia.CyleniaService#ACTION_GetCheckList}
     */
    @Override
    public String getAction() {
        return CyleniaService.ACTION_GetCheckList;
    }

    /**
     * @see com.cylenia.android.pingdomapp.service.cylenia.CyleniaRequest#getParameters()
     */
    @Override
    public Bundle getParameters() {
        Bundle b = new Bundle();

        if (limit != null) {
            b.putInt(KEY_LIMIT, limit);
        }
        if (offset != null) {
            b.putInt(KEY_OFFSET, offset);
        }
        return b;
    }

}
