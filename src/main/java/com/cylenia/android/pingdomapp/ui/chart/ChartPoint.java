package com.cylenia.android.pingdomapp.ui.chart;

// A point of a chart in relative coordinates (0..1 on both axes).
public class ChartPoint {
    private double mX;
    private double mY;

    public ChartPoint(double x, double y) {
        mX = x;
        mY = y;
    }

    public void setX(double x) {
        mX = x;
    }

    public void setY(double y) {
        mY = y;
    }
}
