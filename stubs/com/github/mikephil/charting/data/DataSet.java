// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.DataSet (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/**
 * Entries with a label and the settings shared by line and bar data sets.
 */
public abstract class DataSet<E extends Entry> {

    private List<E> mYVals;
    private String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private boolean mDrawValues = true;
    private boolean mHighlightEnabled = true;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    public DataSet(List<E> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
    }

    public List<E> getYVals() {
        return mYVals;
    }

    /** The one colour the set is drawn in. */
    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /** Kept only; the stand-in charts do not read it. */
    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    /** Kept only; the stand-in charts have no highlighting. */
    public void setHighlightEnabled(boolean enabled) {
        mHighlightEnabled = enabled;
    }

    /** Kept only; the stand-in charts scale every set against the left axis. */
    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }
}
