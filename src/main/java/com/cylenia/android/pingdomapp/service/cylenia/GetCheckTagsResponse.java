package com.cylenia.android.pingdomapp.service.cylenia;

import com.cylenia.android.pingdomapp.model.CheckTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Contains the tags associated with a check ID. This will be an empty
 * list if the check has no tags.
 */
public class GetCheckTagsResponse extends CyleniaResponse {
    private long mCheckId;
    private List<CheckTag> mTags;

    public GetCheckTagsResponse(long checkId, List<CheckTag> tags, CyleniaResponse.CyleniaResponseStatus status) {
        super(status);

        mCheckId = checkId;

        if (tags == null) {
            mTags = new ArrayList<>();
        } else {
            mTags = tags;
        }
    }

    @Override
    public String getAction() {
        return CyleniaService.ACTION_GetCheckTags;
    }

    public long getCheckId() {
        return mCheckId;
    }

    public List<CheckTag> getTags() {
        return mTags;
    }
}
