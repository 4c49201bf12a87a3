package com.cylenia.android.pingdomapp.ui.tmscheckdetails;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds a name and value pair of information for a TMS check
 */
class TmsCheckInfo {

    private final String mName;
    private final String mValue;

    TmsCheckInfo(String name, String value) {
        mName = StringUtils.defaultString(name, "");
        mValue = StringUtils.defaultString(value, "");
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
