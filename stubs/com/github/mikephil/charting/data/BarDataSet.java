// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarDataSet (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Entries drawn as one bar each.
 */
public class BarDataSet extends DataSet<BarEntry> {

    private int mHighLightColor;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    /** Kept only; the stand-in chart has no highlighting. */
    public void setHighLightColor(int color) {
        mHighLightColor = color;
    }
}
