// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Data of a LineChart.
 */
public class LineData extends ChartData<LineDataSet> {

    public LineData(List<String> xVals, List<LineDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
