/*
 * Holds the chart rows of a list: each item wraps one chart's data set and builds or rebinds its
 * own row view. An adapter can call getItemType to tell the two row kinds apart, then pass a
 * recycled view back into getView. HorizontalBar draws a bar chart whose height follows a count
 * given at construction. LineBar draws a line chart with a text label picked from a list by row
 * position. Each subclass casts the shared data to its own chart's data class, so the data given
 * to the constructor must match the subclass.
 */
package ir.miraria.samim.parentoffline.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.LineData;

import ir.miraria.library.util.Helper;
import ir.miraria.samim.parentoffline.R;

import java.util.List;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public abstract class ChartItem {

    /**
     * Distinct values let recycled rows be matched to the subclass that inflated them.
     */
    protected static final int TYPE_HORIZONTAL_CHART = 0;
    protected static final int TYPE_LINE_CHART = 1;

    /**
     * Shared data set; the subclasses cast it to BarData or LineData when binding.
     */
    protected ChartData<?> mChartData;

    public ChartItem(ChartData<?> cd) {
        this.mChartData = cd;
    }

    public abstract int getItemType();

    public abstract View getView(int position, View convertView, Context c);

    /**
     * Horizontal bar chart item.
     */
    public static class HorizontalBar extends ChartItem {

        private Typeface mTypeface;
        /**
         * Row count that scales the chart height in getView.
         */
        private final int mSize;


        public HorizontalBar(ChartData<?> cd, Context c, int size) {
            super(cd);
            this.mSize = size;
            // Loaded once per item in the constructor, not on every bind.
            mTypeface = TypefaceUtils.load(c.getAssets(), c.getString(R.string.iran_regular));
        }

        @Override
        public int getItemType() {
            return TYPE_HORIZONTAL_CHART;
        }

        @Override
        public View getView(int position, View convertView, Context context) {

            ViewHolder holder;

            // Inflate and cache the chart only for a fresh row. A recycled convertView must come
            // from a HorizontalBar row, otherwise the tag cast fails.
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_chart_horizontalbar, null);
                holder.chart = (HorizontalBarChart) convertView.findViewById(R.id.item_chart_horizontal_chart);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set on every bind because a recycled row may come from an item with a different
            // size. For size 4 the height is 4 times what Helper.getDpi returns for 35.
            holder.chart.getLayoutParams().height = mSize * Helper.getDpi(context, 35);

            // apply styling
            holder.chart.setDrawBarShadow(false);
            holder.chart.setDrawValueAboveBar(true);
            holder.chart.setDescription("");
            // scaling can now only be done on x- and y-axis separately
            holder.chart.setPinchZoom(false);
            holder.chart.setDrawGridBackground(false);
            // With pinch zoom and X scaling both off, only vertical scaling is left.
            holder.chart.setScaleXEnabled(false);

            XAxis xl = holder.chart.getXAxis();
            xl.setPosition(XAxis.XAxisPosition.BOTTOM);
            xl.setTypeface(mTypeface);
            xl.setTextSize(10f);
            xl.setDrawAxisLine(false);
            xl.setDrawGridLines(false);

            // Both value axes are hidden; values are drawn above each bar.
            holder.chart.getAxisLeft().setEnabled(false);
            holder.chart.getAxisRight().setEnabled(false);

            Legend l = holder.chart.getLegend();
            l.setEnabled(false);

            // setting data
            holder.chart.setData((BarData) mChartData);

            // Runs again on every bind, so a recycled row replays its animation.
            holder.chart.animateY(1000);

            return convertView;
        }

        private static class ViewHolder {
            public HorizontalBarChart chart;
        }
    }

    /**
     * Line chart item with a label.
     */
    public static class LineBar extends ChartItem {

        /**
         * Indexed by row position in getView, so it needs an entry for every position this item is
         * bound at.
         */
        private final List<String> mLabels;
        private Typeface mTypeface;

        public LineBar(ChartData<?> cd, Context c, List<String> labels) {
            super(cd);
            this.mLabels = labels;
            mTypeface = TypefaceUtils.load(c.getAssets(), c.getString(R.string.iran_regular));
        }

        @Override
        public int getItemType() {
            return TYPE_LINE_CHART;
        }

        @Override
        public View getView(int position, View convertView, Context context) {

            ViewHolder holder;

            // A recycled convertView must come from a LineBar row, otherwise the tag cast fails.
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_chart_line, null);
                holder.chart = (LineChart) convertView.findViewById(R.id.item_chart_line_chart);
                holder.label = (TextView) convertView.findViewById(R.id.item_chart_line_label);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Throws IndexOutOfBoundsException if mLabels is shorter than position + 1.
            holder.label.setText(mLabels.get(position));

            // apply styling
            holder.chart.setDescription("");
            holder.chart.setDrawGridBackground(false);
            // Only horizontal scaling stays enabled.
            holder.chart.setScaleYEnabled(false);

            XAxis xl = holder.chart.getXAxis();
            xl.setPosition(XAxis.XAxisPosition.BOTTOM);
            xl.setTypeface(mTypeface);
            xl.setDrawGridLines(false);
            xl.setDrawAxisLine(true);


            YAxis axisLeft = holder.chart.getAxisLeft();
            axisLeft.setTypeface(mTypeface);
            // Both axes are fixed to the range 0 to 20, with about four labels; the false argument
            // does not force exactly four.
            axisLeft.setAxisMaxValue(20);
            axisLeft.setDrawTopYLabelEntry(true);
            axisLeft.setAxisMinValue(0);
            axisLeft.setStartAtZero(false);
            // Only the left axis draws a visible grid (opaque light grey). The right grid is fully
            // transparent, so the lines are not drawn twice.
            axisLeft.setGridColor(0xffeeeeee);
            axisLeft.setLabelCount(4, false);
            axisLeft.setTextColor(0xff000000);

            YAxis axisRight = holder.chart.getAxisRight();
            axisRight.setTypeface(mTypeface);
            axisRight.setAxisMaxValue(20);
            axisRight.setDrawTopYLabelEntry(true);
            axisRight.setAxisMinValue(0);
            axisRight.setStartAtZero(false);
            axisRight.setGridColor(0x00000000);
            axisRight.setLabelCount(4, false);
            axisRight.setTextColor(0xff000000);


            Legend l = holder.chart.getLegend();
            l.setEnabled(false);

            // setting data
            holder.chart.setData((LineData) mChartData);

            holder.chart.animateX(700);

            return convertView;
        }

        private static class ViewHolder {
            public LineChart chart;
            public TextView label;

        }
    }
}
