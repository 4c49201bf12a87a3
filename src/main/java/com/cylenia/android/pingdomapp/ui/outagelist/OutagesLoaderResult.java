/*
 * Carries a load's success flag, checks count and outage items to the caller; a null item list
 * becomes an empty one, so getOutageItems never returns null.
 */
package com.cylenia.android.pingdomapp.ui.outagelist;

import java.util.ArrayList;
import java.util.List;

public class OutagesLoaderResult {

    private boolean mDidSucceed;
    private int mChecksCount;
    private List<OutageItem> mOutageItems;

    public OutagesLoaderResult(
            boolean didSucceed, int checksCount, List<OutageItem> outageItems) {
        super();

        mDidSucceed = didSucceed;
        mChecksCount = checksCount;
        mOutageItems = outageItems;

        if (mOutageItems == null) {
            mOutageItems = new ArrayList<OutageItem>();
        }
    }

    public boolean didSucceed() {
        return mDidSucceed;
    }

    public int getChecksCount() {
        return mChecksCount;
    }

    public List<OutageItem> getOutageItems() {
        return mOutageItems;
    }
}
