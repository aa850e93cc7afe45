// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.DataSet (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/**
 * Entries drawn in one colour. The label, value, highlight and axis settings are accepted and not
 * drawn: every set is scaled against the left axis.
 */
public abstract class DataSet<E extends Entry> {

    private List<E> mYVals;
    private int mColor = Color.rgb(140, 234, 255);

    public DataSet(List<E> yVals, String label) {
        // The label is dropped, while MPAndroidChart keeps it for the legend and getLabel.
        mYVals = yVals;
    }

    public List<E> getYVals() {
        return mYVals;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setHighlightEnabled(boolean enabled) {
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
    }
}
