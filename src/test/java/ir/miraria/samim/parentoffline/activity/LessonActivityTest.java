/*
 * Tests the lessons list, one lesson's score list and the chart screen against the school server
 * stub's sample data, using the helpers and server inherited from Screens. storeScores opens the
 * lessons screen once so that it fetches and stores the first student's scores. Each test then
 * opens fresh screens that show the stored rows. Screens talk to each other only through intents,
 * so the tests read the started intent's "student.id" and "lesson.name" extras, then open the next
 * screen with that intent.
 */
package ir.miraria.samim.parentoffline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import ir.miraria.library.database.model.OrderType;
import ir.miraria.samim.parentoffline.AndroidHost;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.database.Db;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The lessons screen, a lesson's scores screen and the chart screen. */
public class LessonActivityTest extends Screens {
    /**
     * The expected lesson rows in display order, which are also the x labels of the averages bar
     * chart.
     */
    private static final List<String> LESSONS = Arrays.asList("ریاضی", "علوم", "فارسی");

    /** Stores the first student's scores as the lessons screen fetches them. */
    private long storeScores() throws Exception {
        long id = storeStudents().get(0).getId();
        // This first open triggers the fetch. Passing the progress bar to refreshed lets the fetch
        // finish before the id is returned, so later opens find the scores already stored.
        refreshed(open(LessonActivity.class, id), R.id.actionbar_lesson_progressbar);
        return id;
    }

    @Test
    public void listsFetchedLessonsAndOpensTheirScoresAndCharts() throws Exception {
        long id = storeScores();
        LessonActivity lessons = open(LessonActivity.class, id);
        ListView list = (ListView) lessons.findViewById(android.R.id.list);
        assertEquals(LESSONS, rows(list));

        click(lessons, R.id.actionbar_lesson_ico_chart);
        Intent chart = started(lessons, LessonChartActivity.class);
        // The chart started from the lessons list carries no lesson name, and the chart screen
        // then shows every lesson.
        assertNull(chart.getStringExtra("lesson.name"));

        // Row 1 is the second entry of LESSONS, so the scores screen that opens is for "علوم".
        shadowOf(list).performItemClick(1);
        LessonScoreActivity scores = open(LessonScoreActivity.class, started(lessons, LessonScoreActivity.class));
        assertTrue(AndroidHost.texts(scores.getWindow().getDecorView()).contains("علوم"));
        // Two scores, newest first: 1403/07/23 comes before 1403/07/16.
        assertEquals("[نمره: 18.25 از 20.0 | دوشنبه | 1403/07/23, نمره: 16.0 از 20.0 | دوشنبه | 1403/07/16]",
                rows((ListView) scores.findViewById(android.R.id.list)).toString());

        click(scores, R.id.actionbar_lesson_ico_chart);
        chart = started(scores, LessonChartActivity.class);
        // A default of -1 makes the assertion fail if the extra is missing, because stored ids are
        // not negative.
        assertEquals(id, chart.getLongExtra("student.id", -1));
        assertEquals("علوم", chart.getStringExtra("lesson.name"));
    }

    @Test
    public void viewTypeChoiceIsKeptForEachScreen() throws Exception {
        long id = storeScores();
        // The view type is toggled on one instance, then a second instance is opened, so the grid
        // seen next must come from a stored choice.
        click(open(LessonActivity.class, id), R.id.actionbar_lesson_ico_viewtype);
        LessonActivity lessons = open(LessonActivity.class, id);
        GridView grid = (GridView) lessons.findViewById(R.id.fragment_lesson_grid_gridview);
        assertEquals(3, grid.getCount());

        // Clicking the first grid cell opens the scores of the first lesson, which has three
        // scores.
        grid.performItemClick(null, 0, 0);
        Intent opened = started(lessons, LessonScoreActivity.class);
        LessonScoreActivity scores = open(LessonScoreActivity.class, opened);
        // Although the lessons screen is now a grid, the scores screen still opens as a list,
        // because each screen keeps its own choice.
        assertEquals(3, ((ListView) scores.findViewById(android.R.id.list)).getCount());
        click(scores, R.id.actionbar_lesson_ico_viewtype);
        scores = open(LessonScoreActivity.class, opened);
        assertEquals(3, ((GridView) scores.findViewById(R.id.fragment_lesson_score_grid_gridview)).getCount());
    }

    @Test
    public void chartShowsALineChartPerLessonAndABarChartOfAverages() throws Exception {
        LessonChartActivity activity = open(LessonChartActivity.class, storeScores());
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // The four rows are one line chart for each of the three lessons, plus one row of
        // averages.
        assertEquals(4, list.getCount());

        View math = list.getAdapter().getView(0, null, list);
        assertEquals("ریاضی", ((TextView) math.findViewById(R.id.item_chart_line_label)).getText().toString());
        LineData line = ((LineChart) math.findViewById(R.id.item_chart_line_chart)).getData();
        // The first lesson's scores are 18, 19.5 and 17, in the order of the data set's entries.
        assertEquals(Arrays.asList(18f, 19.5f, 17f), values(line.getDataSets().get(0)));

        View averages = list.getAdapter().getView(3, null, list);
        HorizontalBarChart bars = (HorizontalBarChart) averages.findViewById(R.id.item_chart_horizontal_chart);
        assertEquals(LESSONS, bars.getData().getXVals());
        // The averages are (18 + 19.5 + 17) / 3 = 54.5/3 ≈ 18.17, then (18.25 + 16) / 2 = 17.125,
        // then 19.5.
        assertEquals(Arrays.asList(54.5f / 3, 17.125f, 19.5f), values(bars.getData().getDataSets().get(0)));
        // With all lessons charted, the single-lesson average label is invisible; INVISIBLE still
        // keeps its space in the layout.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fragment_lessonchart_scoreaverage).getVisibility());
    }

    @Test
    public void oneLessonsChartIsOutOfTwentyWithItsAverage() throws Exception {
        long id = storeStudents().get(0).getId();
        // The stub receives a score of 7 out of 10 for a new lesson, for the first student's guid,
        // and the test then waits until the app has stored it.
        mServer.feed("AddLessonScore", "{'guid':'5c0e0000-0000-4000-8000-0000000000aa','score':7,'maxScore':10,"
                + "'studentGuid':'3f1c2a10-5b7e-4c2d-9a01-000000000001','lessonName':'هنر','date':'1403/08/05'}");
        assertTrue(AndroidHost.loopUntil(() -> !Db.LessonScore.select(id, "هنر", OrderType.ASC).isEmpty(), 10000));

        LessonChartActivity activity = open(LessonChartActivity.class,
                new Intent().putExtra("student.id", id).putExtra("lesson.name", "هنر"));
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(1, list.getCount());
        LineChart art = (LineChart) list.getAdapter().getView(0, null, list).findViewById(R.id.item_chart_line_chart);
        // A score out of 10 is drawn on a scale of 20: 7/10 becomes 14.
        assertEquals(Arrays.asList(14f), values(art.getData().getDataSets().get(0)));
        // The average is written with two decimals, so 14 becomes "14.00".
        assertEquals("میانگین نمرات درس: 14.00",
                ((TextView) activity.findViewById(R.id.fragment_lessonchart_scoreaverage)).getText().toString());
    }

    @Test
    public void rotatedScreensKeepTheirStudentAndBuildRowsForTheNewActivity() throws Exception {
        Intent intent = new Intent().putExtra("student.id", storeScores());
        assertRowsBuiltBy(rotate(Robolectric.buildActivity(LessonActivity.class, intent).setup()), android.R.id.list);
        assertRowsBuiltBy(rotate(Robolectric.buildActivity(LessonChartActivity.class, intent).setup()), android.R.id.list);

        ActivityController<LessonScoreActivity> scores =
                Robolectric.buildActivity(LessonScoreActivity.class, intent.putExtra("lesson.name", "علوم")).setup();
        assertRowsBuiltBy(rotate(scores), android.R.id.list);
        // After the user picks the second student, rotation must keep that choice rather than
        // return to the student from the intent.
        pickStudent(scores.get(), 1);
        LessonScoreActivity rotated = rotate(scores);
        click(rotated, R.id.actionbar_lesson_ico_chart);
        // The cast unboxes the Long id, so assertEquals compares two longs rather than a Long
        // against a long.
        assertEquals((long) Db.Student.selectAll().get(1).getId(),
                started(rotated, LessonChartActivity.class).getLongExtra("student.id", -1));
    }

    /**
     * Collects a data set's y values in entry order, so they can be compared as a plain list.
     */
    private static List<Float> values(DataSet<? extends Entry> set) {
        List<Float> values = new ArrayList<>();
        for (Entry e : set.getYVals())
            values.add(e.getVal());
        return values;
    }
}
