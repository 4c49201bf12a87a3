/*
 * Holds one check result, either parsed from JSON (the @SerializedName annotations map the JSON
 * keys onto the final fields) or assembled through the nested Builder. The builder rejects a
 * result without a probe id by returning null, so callers of build must check for null. The nested
 * comparator sorts results by their time value, oldest first.
 */
package com.cylenia.android.pingdomapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

public class CheckResult {

  /**
   * The simple class name, used as the prefix of toString.
   */
  private static final String TAG = CheckResult.class.getSimpleName();

  @SerializedName("probeid")
  private final Long probeID;

  @SerializedName("time")
  private final Long time;

  @SerializedName("status")
  private final String status;

  @SerializedName("responsetime")
  private final Long responseTime;

  @SerializedName("statusdesc")
  private final String shortStatusDescription;

  @SerializedName("statusdesclong")
  private final String longStatusDescription;

  @SerializedName("analysisid")
  private final Long analysisID;

  /**
   * Only the probe id is required; every other field may stay null.
   */
  private CheckResult(Builder builder) throws IllegalArgumentException {
    if (builder.probeID == null) {
      throw new IllegalArgumentException();
    }
    this.probeID = builder.probeID;
    this.time = builder.time;
    this.status = builder.status;
    this.responseTime = builder.responseTime;
    this.shortStatusDescription = builder.shortStatusDescription;
    this.longStatusDescription = builder.longStatusDescription;
    this.analysisID = builder.analysisID;
  }

  public Long getProbeID() {return probeID;}
  public Long getTimeInSeconds() {return time; }
  public String getStatus() {return status; }
  public Long getResponseTime() {return responseTime;}
  public String getShortStatusDescription() {return shortStatusDescription;}
  public String getLongStatusDescription() {return longStatusDescription;}
  public Long getAnalysisID() {return analysisID;}

  @Override
  public String toString() {
    // Only probe id, time and status go into the text, e.g. "CheckResult probeID:12 time:300
    // status:up".
    String string = TAG;
    string += " probeID:" + probeID;
    string += " time:" + time;
    string += " status:" + status;
    return string;
  }


  public static class Builder {
    private Long probeID;
    private Long time;
    private String status;
    private Long responseTime;
    private String shortStatusDescription;
    private String longStatusDescription;
    private Long analysisID;

    public Builder probeID(Long value){ this.probeID = value; return this;}
    public Builder time(Long value) { this.time = value; return this; }
    public Builder status(String value) { this.status = value; return this;}
    public Builder responseTime(Long value) { this.responseTime = value; return this;}
    public Builder shortStatusDescription(String value) { this.shortStatusDescription = value; return this;}
    public Builder longStatusDescription(String value) { this.longStatusDescription = value; return this;}
    public Builder analysisID(Long value) { this.analysisID = value; return this;}

    public CheckResult build() {
	    // The constructor's exception is caught here and its stack trace printed, so a missing
	    // probe id gives a null result rather than a thrown exception.
	    CheckResult result = null ;
		try {
			result = new CheckResult(this);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return result;
    }

  }

  public static class CheckResultTimeAscendingComparator implements Comparator<CheckResult> {
    @Override
    public int compare(CheckResult checkResultA, CheckResult checkResultB) {
        // Both times must be non-null, because the < comparison unboxes them and would throw
        // NullPointerException. Equality uses equals because == on Long objects compares
        // references. Times 5 and 9 give -1, 9 and 9 give 0, and 9 and 5 give 1.
        return (checkResultA.time < checkResultB.time) ? -1 : checkResultA.time.equals(checkResultB.time) ? 0 : 1;
    }
  }

}
