/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting; JitPack only, not on Maven Central):
 * a width and a height. Instances are not pooled here, so recycling does nothing.
 */
package com.github.mikephil.charting.utils;

public class FSize {
    public float width;
    public float height;

    private FSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static FSize getInstance(float width, float height) {
        return new FSize(width, height);
    }

    public static void recycleInstance(FSize instance) {
    }
}
