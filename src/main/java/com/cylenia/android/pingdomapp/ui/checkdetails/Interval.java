package com.cylenia.android.pingdomapp.ui.checkdetails;

/**
 * Represents an interval spanning a certain number of days, from now into the past.
 */
public enum Interval {
    LAST_24_HOURS(1),
    LAST_7_DAYS(7),
    LAST_30_DAYS(30);

    final int numberOfDays;

    public static Interval fromNumberOfDays(int numberOfDays) {
        Interval interval = null;
        for (Interval i : Interval.values())
            if (i.numberOfDays == numberOfDays) {
                interval = i;
                break;
            }
        return interval;
    }

    Interval(int numberOfDays) {
        this.numberOfDays = numberOfDays;
    }

    public int getNumberOfDays() {
        return numberOfDays;
    }
}
