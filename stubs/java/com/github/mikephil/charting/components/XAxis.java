/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting; JitPack only, not on Maven Central):
 * the horizontal axis; its renderer writes the label sizes into the public fields.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    public int mLabelWidth = 1;
    public int mLabelHeight = 1;
    public int mLabelRotatedWidth = 1;
    public int mLabelRotatedHeight = 1;

    private float labelRotationAngle;

    public float getLabelRotationAngle() {
        return labelRotationAngle;
    }
}
