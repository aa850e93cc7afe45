// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (v2.1 API), written from this app's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

/**
 * Draws each LineDataSet as a line through its points, with a circle on each point, and the x-value
 * labels under the plot. X indexes are spread evenly over the width; values are scaled between the
 * left axis min and max.
 */
public class LineChart extends Chart<LineData> {

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LineData data = getData();

        XAxis xAxis = getXAxis();
        mLabelPaint.setTypeface(xAxis.getTypeface());
        mLabelPaint.setTextSize(dp(xAxis.getTextSize()));
        mLabelPaint.setColor(xAxis.getTextColor());

        float margin = dp(8);
        float left = getPaddingLeft() + dp(24);
        float right = getWidth() - getPaddingRight() - dp(24);
        float top = getPaddingTop() + margin;
        float bottom = getHeight() - getPaddingBottom() - margin - (mLabelPaint.descent() - mLabelPaint.ascent());

        YAxis axis = getAxisLeft();
        // Points are scaled only between the values set on the left axis, which stay 0 unless set.
        // MPAndroidChart instead takes the range from the data when none is set.
        float min = axis.getAxisMinValue();
        float max = axis.getAxisMaxValue();

        List<String> xVals = data.getXVals();
        int count = xVals.size();
        float step = count > 1 ? (right - left) / (count - 1) : 0f;
        float start = count > 1 ? left : (left + right) / 2f;

        // The x labels always go under the plot, while MPAndroidChart's default x-axis position is
        // the top.
        float labelY = bottom + margin / 2f - mLabelPaint.ascent();
        for (int i = 0; i < count; i++) {
            canvas.drawText(xVals.get(i), start + i * step, labelY, mLabelPaint);
        }

        for (LineDataSet set : data.getDataSets()) {
            List<Entry> entries = set.getYVals();
            mPath.reset();
            for (int i = 0; i < entries.size(); i++) {
                Entry e = entries.get(i);
                float x = start + e.getXIndex() * step;
                float y = bottom - (e.getVal() - min) / (max - min) * (bottom - top);
                if (i == 0) {
                    mPath.moveTo(x, y);
                } else {
                    mPath.lineTo(x, y);
                }
            }
            mLinePaint.setColor(set.getColor());
            mLinePaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(mPath, mLinePaint);

            mCirclePaint.setColor(set.getCircleColor());
            float radius = dp(set.getCircleSize());
            for (Entry e : entries) {
                float x = start + e.getXIndex() * step;
                float y = bottom - (e.getVal() - min) / (max - min) * (bottom - top);
                canvas.drawCircle(x, y, radius, mCirclePaint);
            }
        }
    }
}
