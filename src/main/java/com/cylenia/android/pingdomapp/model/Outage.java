/*
 * Describes one outage of a check, keyed by a check id and an optional analysis id, with start and
 * end times in seconds. The nested Builder collects the values, and build() returns null when no
 * start time was given. Outages built that way therefore always have a start time, which
 * getDurationInSeconds and the comparator rely on. The has methods treat a missing or zero id or
 * time as absent, and OutageFromTimeComparator orders outages newest first.
 */
package com.cylenia.android.pingdomapp.model;

import java.util.Comparator;

public class Outage {

  private static final String TAG = Outage.class.getSimpleName();

  private final Long mAnalysisId;
  private final Long mCheckId;
  private final Long mTimeFromInSeconds;
  private final Long mTimeToInSeconds;

  private final String mCheckName;
  private final String mCheckType;
  private final String mCheckStatus;
  private final String mErrorType;

  private final boolean mIsOngoing;

  public Outage(Builder builder) {
    this.mAnalysisId = builder.mAnalysisId;
    this.mCheckId = builder.mCheckId;
    this.mTimeFromInSeconds = builder.mTimeFrom;
    this.mTimeToInSeconds = builder.mTimeTo;
    this.mCheckName = builder.mCheckName;
    this.mCheckType = builder.mCheckType;
    this.mCheckStatus = builder.mCheckStatus;
    this.mErrorType = builder.mErrorType;
    this.mIsOngoing = builder.mIsOngoing;
  }

  public Long getAnalysisId() {
    return mAnalysisId;
  }

  public Long getCheckId() {
    return mCheckId;
  }

  public Long getTimeFromInSeconds() {
    return mTimeFromInSeconds;
  }

  public Long getTimeToInSeconds() {
    return mTimeToInSeconds;
  }

  public String getCheckName() {
    return mCheckName;
  }

  public String getCheckType() {
    return mCheckType;
  }

  public String getCheckStatus() {
    return mCheckStatus;
  }

  public String getErrorType() {
    return mErrorType;
  }

  // An outage without an end time is measured up to now
  public Long getDurationInSeconds() {
    Long outageDuration = 0L;
    if (getTimeToInSeconds() != null) {
      // Example: a start of 1,000 and an end of 1,600 give 600 seconds. Without an end time, the
      // start is subtracted from the current epoch second, so the result grows with each call.
      outageDuration = mTimeToInSeconds - mTimeFromInSeconds;
    } else {
      Long nowInSeconds = System.currentTimeMillis() / 1000L;
      outageDuration = nowInSeconds - mTimeFromInSeconds;
    }
    return outageDuration;
  }

  public boolean isOngoing() {
    return mIsOngoing;
  }

  /**
   * Zero counts as not set, just like null. hasTimeTo and hasAnalysisId follow the same rule.
   */
  public boolean hasTimeFrom() {
    return mTimeFromInSeconds != null && 0L != mTimeFromInSeconds;
  }

  public boolean hasTimeTo() {
    return mTimeToInSeconds != null && 0L != mTimeToInSeconds;
  }

  public boolean hasAnalysisId() {
    return mAnalysisId != null && 0L != mAnalysisId;
  }

  @Override
  public String toString() {
    String string = TAG ;
    string += " Analysis Id:" + mAnalysisId;
    string += " Check Id:" + mCheckId;
    string += " From:" + mTimeFromInSeconds;
    string += " To:" + mTimeToInSeconds;
    string += " Check Name:" + mCheckName;
    string += " Check Type:" + mCheckType;
    string += " Check Status:" + mCheckStatus;
    string += " Error Type:" + mErrorType;
    return string ;
  }

  /**
   * Reverses the natural order by comparing B to A. With A starting at 100 and B at 200, the
   * result is positive, so B sorts first and the latest start comes first. Both outages need a
   * non-null start time.
   */
  public static class OutageFromTimeComparator implements Comparator<Outage> {
    @Override
    public int compare(Outage outageA, Outage outageB) {
      return outageB.getTimeFromInSeconds().compareTo(outageA.getTimeFromInSeconds());
    }
  }

  /**
   * The string setters turn null into "", while the Long setters keep null. The ongoing flag is
   * stored as given and is not derived from the end time.
   */
  public static class Builder {

    private Long mAnalysisId;
    private Long mCheckId;
    private Long mTimeFrom;
    private Long mTimeTo;
    private String mCheckName;
    private String mCheckType;
    private String mCheckStatus;
    private String mErrorType;
    private boolean mIsOngoing;

    public Builder analysisId(Long value) {
      this.mAnalysisId = value;
      return this;
    }

    public Builder checkId(Long value) {
      this.mCheckId = value;
      return this;
    }

    public Builder timeFromInSeconds(Long value) {
      this.mTimeFrom = value;
      return this;
    }

    public Builder timeToInSeconds(Long value) {
      this.mTimeTo = value;
      return this;
    }

    public Builder checkName(String value) {
      this.mCheckName = value == null ? "" : value;
      return this;
    }

    public Builder checkType(String value) {
      this.mCheckType = value == null ? "" : value;
      return this;
    }

    public Builder checkStatus(String value) {
      this.mCheckStatus = value == null ? "" : value;
      return this;
    }

    public Builder errorType(String value) {
      this.mErrorType = value == null ? "" : value;
      return this;
    }

    public Builder ongoing(boolean value) {
      this.mIsOngoing = value;
      return this;
    }

    /**
     * A null start time yields null instead of an outage, so callers must check the result.
     */
    public Outage build() {
      return (mTimeFrom == null) ? null : new Outage(this);
    }

  }

}
