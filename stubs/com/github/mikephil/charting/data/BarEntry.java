// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.BarEntry (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.data;

/**
 * One bar: its value and the index of its x-value label.
 */
public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
