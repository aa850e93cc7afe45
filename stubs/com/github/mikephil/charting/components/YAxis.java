// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * A value axis. Only its min and max are read, by LineChart to scale the points; the rest is kept.
 */
public class YAxis extends ComponentBase {

    /** The axis a data set is scaled against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }

    private float mAxisMinValue = Float.NaN;
    private float mAxisMaxValue = Float.NaN;
    private boolean mStartAtZero = true;
    private boolean mDrawTopYLabelEntry = true;
    private int mGridColor = Color.GRAY;
    private int mLabelCount = 6;
    private boolean mForceLabels;

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    /** NaN when not set. */
    public float getAxisMinValue() {
        return mAxisMinValue;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }

    /** NaN when not set. */
    public float getAxisMaxValue() {
        return mAxisMaxValue;
    }

    public void setStartAtZero(boolean startAtZero) {
        mStartAtZero = startAtZero;
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
        mDrawTopYLabelEntry = enabled;
    }

    public void setGridColor(int color) {
        mGridColor = color;
    }

    public void setLabelCount(int count, boolean force) {
        mLabelCount = count;
        mForceLabels = force;
    }
}
