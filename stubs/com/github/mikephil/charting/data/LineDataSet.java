// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * Entries drawn as one line with a circle on each point. Sizes are in dp.
 */
public class LineDataSet extends DataSet<Entry> {

    private float mLineWidth = 1f;
    private float mCircleSize = 4f;
    private int mCircleColor = Color.rgb(140, 234, 255);

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setLineWidth(float width) {
        // Any width is kept here; MPAndroidChart clamps it to between 0.2 and 10.
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    /** Radius of the point circles. */
    public void setCircleSize(float size) {
        mCircleSize = size;
    }

    public float getCircleSize() {
        return mCircleSize;
    }

    public void setCircleColor(int color) {
        mCircleColor = color;
    }

    public int getCircleColor() {
        return mCircleColor;
    }
}
