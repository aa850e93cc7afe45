// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.Entry (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.data;

/**
 * One value of a data set, placed at an index of the chart's x-value labels.
 */
public class Entry {

    private float mVal;
    private int mXIndex;

    public Entry(float val, int xIndex) {
        mVal = val;
        mXIndex = xIndex;
    }

    public float getVal() {
        return mVal;
    }

    public int getXIndex() {
        return mXIndex;
    }
}
