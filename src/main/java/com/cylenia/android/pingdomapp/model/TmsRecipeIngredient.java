/*
 * Holds the outcome of one timed run (duration, start time, result, command, HTML body, headers
 * and error message) and renders the headers as an HTML fragment. The constructor turns null
 * strings into empty ones, so the string getters never return null, while the headers list is
 * stored as given and may stay null.
 */
package com.cylenia.android.pingdomapp.model;

import com.google.gson.internal.StringMap;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TmsRecipeIngredient {

    private final long mDurationInMillis;
    private final long mStartUnixTimestamp;
    private final String mResult;
    private final String mCommand;
    private final String mHtml;
    private ArrayList mHeaders;
    private String mErrorMessage;

    public TmsRecipeIngredient(
            long durationInMillis,
            long startUnixTimestamp,
            String result,
            String command,
            String html,
            List headers,
            String errorMessage) {
        this.mDurationInMillis = durationInMillis;
        this.mStartUnixTimestamp = startUnixTimestamp;
        this.mResult = StringUtils.defaultString(result, "");
        this.mCommand = StringUtils.defaultString(command, "");
        this.mHtml = StringUtils.defaultString(html, "");
        // A null passes the cast, but any List that is not an ArrayList throws ClassCastException
        // here.
        this.mHeaders = (ArrayList) headers;
        this.mErrorMessage = StringUtils.defaultString(errorMessage, "");

    }

    public long getDurationInMillis() {
        return mDurationInMillis;
    }

    public long getStartUnixTimestamp() {
        return mStartUnixTimestamp;
    }

    public String getResult() {
        return mResult;
    }

    public String getCommand() {
        return mCommand;
    }

    public String getHtml() {
        return mHtml;
    }

    public ArrayList getHeaders() {
        return mHeaders;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /**
     * Returns an empty string for null or empty headers.
     */
    public String getHeadersString() {
        String headers = "";
        if (mHeaders != null) {
            // Plain strings become bold lines and StringMap entries become "name: value" lines;
            // other element types are skipped. For example, ["OK", {name=Server, value=nginx}]
            // gives "<b>OK</b><br><b>Server:</b> nginx<br>".
            for (Object object: mHeaders) {
                if (object instanceof String) {
                    headers += "<b>" + object + "</b><br>";
                } else if (object instanceof StringMap) {
                    headers += "<b>" + ((StringMap) object).get("name") + ":</b> "
                            + ((StringMap) object).get("value") + "<br>";
                }
            }
        }
        return headers;
    }
}
