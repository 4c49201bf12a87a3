/*
 * Mutable holder for one chart sample. It carries a nullable response time, timestamp and
 * duration, plus a flag marking whether the sample should be drawn dotted. Any of the three values
 * may be null, so the has-methods let callers test what is present before reading it.
 */
package com.cylenia.android.pingdomapp.ui.chart2;

public class ChartData {
    private Integer responseTime;
    private Long timestamp;
    private Long duration;

    private boolean dotted;

    public ChartData() {
    }

    public ChartData(Integer responseTime, Long timestamp, Long duration, boolean dotted) {
        this.responseTime = responseTime;
        this.timestamp = timestamp;
        this.duration = duration;
        this.dotted = dotted;
    }

    public boolean isDotted() {
        return dotted;
    }

    public void setDotted(boolean dotted) {
        this.dotted = dotted;
    }

    /**
     * True whenever a timestamp is set, even when the response time is null, unlike
     * hasTimestampAndValue below.
     */
    public boolean hasTimestamp() {
        return timestamp != null;
    }

    public boolean hasTimestampAndValue() {
        return timestamp != null && responseTime != null;
    }

    public Integer getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(Integer responseTime) {
        this.responseTime = responseTime;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getDuration() {
        return duration;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }
}
