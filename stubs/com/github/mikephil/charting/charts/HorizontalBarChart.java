// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.HorizontalBarChart (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * Draws one horizontal bar per BarEntry, in the row of its x index: the x-value label on the left,
 * then the bar, its length proportional to the value (from 0 to the largest value), then the value
 * text. The bar shadow and value position settings are accepted and not drawn.
 */
public class HorizontalBarChart extends Chart<BarData> {

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLabelPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarData data = getData();
        List<String> xVals = data.getXVals();

        XAxis xAxis = getXAxis();
        mLabelPaint.setTypeface(xAxis.getTypeface());
        mLabelPaint.setTextSize(dp(xAxis.getTextSize()));
        mLabelPaint.setColor(xAxis.getTextColor());
        mValuePaint.setTypeface(data.getValueTypeface());
        mValuePaint.setTextSize(dp(data.getValueTextSize()));
        mValuePaint.setColor(data.getValueTextColor());

        float max = data.getYMax();
        float margin = dp(8);
        float labelWidth = 0f;
        for (String label : xVals) {
            labelWidth = Math.max(labelWidth, mLabelPaint.measureText(label));
        }
        float labelRight = getPaddingLeft() + margin + labelWidth;
        float barLeft = labelRight + margin;
        float barSpace = getWidth() - getPaddingRight() - margin
                - mValuePaint.measureText(format(max)) - margin - barLeft;
        float top = getPaddingTop();
        float rowHeight = (getHeight() - getPaddingBottom() - top) / xVals.size();

        for (int i = 0; i < xVals.size(); i++) {
            float centerY = top + (i + 0.5f) * rowHeight;
            canvas.drawText(xVals.get(i), labelRight, baseline(mLabelPaint, centerY), mLabelPaint);
        }

        // Bars of several sets at the same x index overlap in one row here, while MPAndroidChart
        // places them side by side as grouped bars.
        for (BarDataSet set : data.getDataSets()) {
            mBarPaint.setColor(set.getColor());
            for (BarEntry e : set.getYVals()) {
                float centerY = top + (e.getXIndex() + 0.5f) * rowHeight;
                float barRight = barLeft + e.getVal() / max * barSpace;
                // Each bar fills 70% of its row, while MPAndroidChart's default bar space of 15%
                // gives 85%.
                canvas.drawRect(barLeft, centerY - rowHeight * 0.35f, barRight, centerY + rowHeight * 0.35f,
                        mBarPaint);
                canvas.drawText(format(e.getVal()), barRight + margin / 2f,
                        baseline(mValuePaint, centerY), mValuePaint);
            }
        }
    }

    private static String format(float value) {
        return String.format("%.2f", value);
    }

    /** The baseline that centres the paint's text on centerY. */
    private static float baseline(Paint paint, float centerY) {
        return centerY - (paint.ascent() + paint.descent()) / 2f;
    }
}
