/*
 * Stand-in for MPAndroidChart 3.0.x (com.github.mikephil.charting; JitPack only, not on Maven Central):
 * the description text in a corner of the chart; the stand-in draws none, so only whether it shows is kept.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
