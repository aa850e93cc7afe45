/*
 * Builds a scrollable list of MPAndroidChart charts of one student's lesson scores. newInstance
 * packs the student id and an optional lesson name into the arguments. onCreate looks the student
 * up and, only if found, retains the instance and builds the chart adapter once. With a lesson
 * name the list holds one line chart for that lesson, and the view shows its average. With a null
 * name it holds a line chart per lesson, followed by a horizontal bar chart of all lesson
 * averages, and onCreateView binds the prebuilt adapter and the average text to the inflated
 * layout.
 */
package ir.miraria.samim.parentoffline.fragment;

import android.app.ListFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import ir.miraria.library.database.model.OrderType;
import ir.miraria.library.ui.NhToast;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.chart.ChartItem;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.LessonScoreModel;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.holder.LessonChartHolder;
import ir.miraria.samim.parentoffline.mapper.LessonMapper;
import ir.miraria.samim.parentoffline.mapper.LessonScoreMapper;

import java.util.ArrayList;
import java.util.List;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

public class LessonChartFragment extends ListFragment {
    /**
     * Built once by initAdapter and kept while the instance is retained; stays null when the
     * student is missing or the student has no lessons.
     */
    private ChartDataAdapter mAdapter = null;
    private StudentModel mStudent;
    private String mCurrentLessonName;
    /**
     * Two-decimal average text, assigned only in single-lesson mode and read later by
     * onCreateView.
     */
    private String mCurrentLessonAverage;
    private TextView uiTxvScoreAverage;

    /**
     * Pass a null lessonName to chart every lesson of the student instead of one.
     */
    public static LessonChartFragment newInstance(long studentId, String lessonName) {
        LessonChartFragment fragment = new LessonChartFragment();
        Bundle args = new Bundle();
        args.putLong("student.id", studentId);
        args.putString("lesson.name", lessonName);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the student lookup fails, retaining and adapter building are both skipped, so
        // mAdapter remains null.
        if (loadData()) {
            initView();
            initAdapter();
        }
    }

    private boolean loadData() {
        boolean result = true;
        // A missing id argument reads as -1 and goes to the lookup unchanged.
        long studentId = getArguments().getLong("student.id", -1);
        mCurrentLessonName = getArguments().getString("lesson.name");
        mStudent = Db.Student.select(studentId);
        if (mStudent == null) {
            NhToast.makeText(getActivity(), R.string.samim_message_error_notfound_student,
                    NhToast.ToastIcon.ERROR, Toast.LENGTH_LONG)
                    .show();
            result = false;
        }
        return result;
    }

    private void initView() {
        // Retaining keeps the fragment, and with it mAdapter and the computed average, across
        // activity recreation, so onCreate and the database queries do not run again.
        setRetainInstance(true);
    }

    private void initAdapter() {
        List<String> lessons = new ArrayList<>();
        // Guard so the charts are built only once per fragment instance.
        if (mAdapter == null) {
            if (mCurrentLessonName != null) {
                lessons.add(mCurrentLessonName);
            } else {
                // No lesson name: chart every lesson of the student, in the order the query
                // returns them.
                lessons = Db.Lesson.select(mStudent.getId());
            }
            // An empty lesson list leaves mAdapter null and no charts are built.
            if (lessons.size() > 0) {
                List<LessonChartHolder> lessonChartHolders = new ArrayList<>();
                for (String lesson : lessons) {
                    // Scores are requested in ascending order, so the line chart's x indexes
                    // follow that order; each holder pairs the lesson holder with its converted
                    // scores.
                    List<LessonScoreModel> scores = Db.LessonScore.select(mStudent.getId(), lesson, OrderType.ASC);
                    LessonChartHolder holder = new LessonChartHolder(
                            LessonMapper.createHolder(lesson),
                            LessonScoreMapper.convertHolder(scores)
                    );
                    lessonChartHolders.add(holder);
                }

                List<ChartItem> chartItems = new ArrayList<>();
                for (LessonChartHolder holder : lessonChartHolders) {
                    chartItems.add(new ChartItem.LineBar(
                            generateDataLineBar(holder),
                            getActivity(),
                            lessons
                    ));
                }

                if (mCurrentLessonName == null) {
                    // The bar chart closes the list only in all-lessons mode; bar i belongs to
                    // holder i and label i is lessons[i], because the holders were added in the
                    // order of the lessons loop.
                    chartItems.add(new ChartItem.HorizontalBar(
                            generateDataHorizontalBar(lessonChartHolders, lessons),
                            getActivity(),
                            lessons.size()
                    ));
                } else {
                    if (lessonChartHolders.size() == 1) {
                        // Only one holder can exist in this mode; an average of 17.456, for
                        // example, formats as 17.46, using the default locale's number format.
                        mCurrentLessonAverage = String.format("%.2f", lessonChartHolders.get(0).getAvg());
                    }
                }
                // The application context: a retained adapter outlives the activity.
                mAdapter = new ChartDataAdapter(getActivity().getApplicationContext(), chartItems);
            }

        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_lessonchart, container, false);

        uiTxvScoreAverage = (TextView) rootView.findViewById(R.id.fragment_lessonchart_scoreaverage);

        ListView listView = (ListView) rootView.findViewById(android.R.id.list);
        // mAdapter was built in onCreate, before any view existed.
        listView.setAdapter(mAdapter);


        // INVISIBLE rather than GONE, so the text view still takes its space in all-lessons mode.
        if (mCurrentLessonName == null) {
            uiTxvScoreAverage.setVisibility(View.INVISIBLE);
        } else {
            uiTxvScoreAverage.setVisibility(View.VISIBLE);
            uiTxvScoreAverage.setText("میانگین نمرات درس: " + mCurrentLessonAverage);
        }

        return rootView;
    }

    /**
     * adapter that supports 2 different item types
     */
    private static class ChartDataAdapter extends ArrayAdapter<ChartItem> {

        public ChartDataAdapter(Context context, List<ChartItem> objects) {
            // Resource id 0 is never inflated, because getView hands view creation to each
            // ChartItem.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ListView only passes a convertView of the same item type, so each ChartItem
            // reuses its own kind of view. Views are built in the list's own context.
            return getItem(position).getView(position, convertView, parent.getContext());
        }

        @Override
        public int getItemViewType(int position) {
            // return the views type
            return getItem(position).getItemType();
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value ChartItem.getItemType returns; ListView expects item types in
            // the range 0 to this count minus one.
            return 2; // we have 2 different item-types
        }
    }

    /**
     * Turns a holder's scores into one line data set: score i becomes an Entry with the score as
     * value and i as x index, so scores 15 and 18 give (15, 0) and (18, 1); the x labels come from
     * holder.getScoresDate().
     */
    private LineData generateDataLineBar(LessonChartHolder holder) {
        List<Entry> entries = new ArrayList<Entry>();

        int len = holder.scores.size();
        for (int i = 0; i < len; i++) {
            float val = holder.scores.get(i).score;
            entries.add(new Entry(val, i));
        }



        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(entries, "نمره");
        // One fixed color for line and points, no highlight on tap, and no value labels drawn over
        // the points.
        set1.setLineWidth(1.5f);
        set1.setCircleSize(2.5f);
        set1.setCircleColor(0xff007460);
        set1.setHighlightEnabled(false);
        set1.setColor(0xff007460);
        set1.setDrawValues(false);


        List<LineDataSet> sets = new ArrayList<LineDataSet>();
        sets.add(set1);

        // create a data object with the datasets
        return new LineData(holder.getScoresDate(), sets);
    }

    /**
     * One gray bar per holder, with the lesson average as its value and i as its x index;
     * lessonNames supplies the labels, so it is expected to line up with holders in order and
     * length.
     */
    private BarData generateDataHorizontalBar(List<LessonChartHolder> holders, List<String> lessonNames) {
        List<BarDataSet> dataSets = new ArrayList<>();

        List<BarEntry> yVals = new ArrayList<>();

        for (int i = 0; i < holders.size(); i++) {
            LessonChartHolder holder = holders.get(i);
            float mult = holder.getAvg();
            yVals.add(new BarEntry(mult, i));
        }

        BarDataSet set = new BarDataSet(yVals, "میانگین");
        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setColor(Color.GRAY);
        set.setHighLightColor(0xff5B2638);
        dataSets.add(set);

        BarData d = new BarData(lessonNames, dataSets);
        d.setValueTextSize(12f);
        // Value labels use a font loaded from the assets path named by a string resource.
        d.setValueTypeface(TypefaceUtils.load(getActivity().getAssets(), getActivity().getString(R.string.iran_regular)));
        d.setValueTextColor(Color.BLACK);

        return d;
    }
}
