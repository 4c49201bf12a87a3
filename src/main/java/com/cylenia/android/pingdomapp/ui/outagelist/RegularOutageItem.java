/*
 * Adapts an Outage model to the OutageItem interface by forwarding each call to the wrapped
 * outage. Its only logic of its own is rejecting a null outage in the constructor. hasAnalysis
 * maps to whether the outage has an analysis id, which decides whether OutagesListCell draws the
 * row in disabled colors.
 */
package com.cylenia.android.pingdomapp.ui.outagelist;

import com.cylenia.android.pingdomapp.model.Outage;

public class RegularOutageItem implements OutageItem {

    private Outage mOutage;

    public RegularOutageItem(Outage outage) {
        super();

        // Rejecting null here means no forwarding method can dereference a null outage.
        if (outage == null) {
            throw new IllegalArgumentException();
        }

        mOutage = outage;
    }

    public Outage getOutage() {
        return mOutage;
    }

    @Override
    public boolean isOngoing() {
        return mOutage.isOngoing();
    }

    @Override
    public String getErrorType() {
        return mOutage.getErrorType();
    }

    @Override
    public boolean hasAnalysis() {
        return mOutage.hasAnalysisId();
    }

    @Override
    public boolean hasTimeFrom() {
        return mOutage.hasTimeFrom();
    }

    @Override
    public boolean hasTimeTo() {
        return mOutage.hasTimeTo();
    }

    @Override
    public long getTimeFromInSeconds() {
        return mOutage.getTimeFromInSeconds();
    }

    @Override
    public long getTimeTo() {
        return mOutage.getTimeToInSeconds();
    }

    @Override
    public long getDurationInSeconds() {
        return mOutage.getDurationInSeconds();
    }

    @Override
    public long getCheckId() {
        return mOutage.getCheckId();
    }

    @Override
    public String getCheckName() {
        return mOutage.getCheckName();
    }

    @Override
    public String getCheckType() {
        return mOutage.getCheckType();
    }

    @Override
    public String getCheckStatus() {
        return mOutage.getCheckStatus();
    }
}
