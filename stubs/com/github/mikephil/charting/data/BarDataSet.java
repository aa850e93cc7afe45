// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarDataSet (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Entries drawn as one bar each. The highlight colour is accepted and not drawn.
 */
public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setHighLightColor(int color) {
    }
}
