/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting; JitPack only, not on Maven Central):
 * an axis - its value range, label formatter, and whether it draws labels and grid lines.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public abstract class AxisBase extends ComponentBase {
    private IAxisValueFormatter valueFormatter = (value, axis) -> new DecimalFormat("0.#").format(value);
    private boolean drawLabels = true;
    private boolean drawGridLines = true;
    private float axisMinimum;
    private float axisMaximum;

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setValueFormatter(IAxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setAxisMaximum(float max) {
        axisMaximum = max;
    }

    /** The longer of the labels of the two ends of the axis. */
    public String getLongestLabel() {
        String min = valueFormatter.getFormattedValue(axisMinimum, this);
        String max = valueFormatter.getFormattedValue(axisMaximum, this);
        return max.length() >= min.length() ? max : min;
    }
}
