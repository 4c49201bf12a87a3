/*
 * A chart entry for MPAndroidChart that carries, besides its x and y, the response time, the
 * sample's timestamp, its interval length, and whether a grid line is drawn for it. Both full
 * constructors pass the response time to the base Entry as y and keep it in their own field too.
 */
package com.cylenia.android.pingdomapp.ui.chart2;

import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.data.Entry;

class ResponseTimeEntry extends Entry {
    private boolean drawGridLine;
    private Long timestamp;
    private Long intervalDuration;
    private Integer responseTime;

    ResponseTimeEntry() {
    }

    ResponseTimeEntry(float x, Integer responseTime, Long timestamp, Long intervalDuration, boolean drawGridLine) {
        // The Integer is unboxed to become the base y value, so this constructor needs a non-null
        // responseTime.
        super(x, responseTime);
        this.drawGridLine = drawGridLine;
        this.timestamp = timestamp;
        this.intervalDuration = intervalDuration;
        this.responseTime = responseTime;
    }

    ResponseTimeEntry(float x, Integer responseTime, Long timestamp, Long intervalDuration, boolean drawGridLine, Drawable entryIcon) {
        super(x, responseTime, entryIcon);
        this.drawGridLine = drawGridLine;
        this.timestamp = timestamp;
        this.intervalDuration = intervalDuration;
        this.responseTime = responseTime;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public Integer getResponseTime() {
        return responseTime;
    }

    public boolean isDrawGridLine() {
        return drawGridLine;
    }

    public Long getIntervalDuration() {
        return intervalDuration;
    }

    public void setDrawGridLine(boolean drawGridLine) {
        this.drawGridLine = drawGridLine;
    }

    /**
     * Only this field changes; the base entry's y value keeps whatever was set at construction.
     */
    public void setResponseTime(Integer responseTime) {
        this.responseTime = responseTime;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setIntervalDuration(Long intervalDuration) {
        this.intervalDuration = intervalDuration;
    }
}
