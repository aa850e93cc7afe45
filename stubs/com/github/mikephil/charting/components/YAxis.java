// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.components;

/**
 * A value axis. Only its min and max are read, by LineChart to scale the points; the label and
 * grid settings are accepted and not drawn.
 */
public class YAxis extends ComponentBase {

    /** The axis a data set is scaled against. */
    public enum AxisDependency {
        /**
         * Only LEFT exists here; MPAndroidChart also has RIGHT.
         */
        LEFT
    }

    private float mAxisMinValue;
    private float mAxisMaxValue;

    public void setAxisMinValue(float min) {
        mAxisMinValue = min;
    }

    public float getAxisMinValue() {
        return mAxisMinValue;
    }

    public void setAxisMaxValue(float max) {
        mAxisMaxValue = max;
    }

    public float getAxisMaxValue() {
        return mAxisMaxValue;
    }

    public void setStartAtZero(boolean startAtZero) {
    }

    public void setDrawTopYLabelEntry(boolean enabled) {
    }

    public void setGridColor(int color) {
    }

    public void setLabelCount(int count, boolean force) {
    }
}
