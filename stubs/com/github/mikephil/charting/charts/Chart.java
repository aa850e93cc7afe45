// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.Chart (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

/**
 * A View holding chart data; subclasses draw it. The description, grid background, scaling and
 * zoom settings are accepted and not drawn: there is no touch handling.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    private T mData;
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the data and redraws. */
    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void setDescription(String description) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** No animation: redraws at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** No animation: redraws at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /** Converts dp to pixels. */
    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }
}
