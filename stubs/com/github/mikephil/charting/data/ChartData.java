// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.ChartData (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * The x-value labels of a chart and its data sets; an entry's x index points into the labels.
 */
public abstract class ChartData<T extends DataSet<?>> {

    private List<String> mXVals;
    private List<T> mDataSets;

    public ChartData(List<String> xVals, List<T> dataSets) {
        mXVals = xVals;
        mDataSets = dataSets;
    }

    public List<String> getXVals() {
        return mXVals;
    }

    public List<T> getDataSets() {
        return mDataSets;
    }

    /**
     * The largest value of all sets, at least 0.
     */
    public float getYMax() {
        // Starting at 0 differs from MPAndroidChart, whose maximum stays negative when every value
        // is negative.
        float max = 0f;
        for (T set : mDataSets) {
            for (Entry e : set.getYVals()) {
                if (e.getVal() > max) {
                    max = e.getVal();
                }
            }
        }
        return max;
    }
}
