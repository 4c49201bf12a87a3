/*
 * Plain mutable value; nothing checks that start precedes end. CustomLineChart maps both bounds
 * through toX to shade a downtime band.
 */
package com.cylenia.android.pingdomapp.ui.chart2;

// A time interval, start and end in epoch millis.
public class TimeInterval {
    private long start;
    private long end;

    public TimeInterval(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
