/*
 * Tests the discipline, absence and persuasive screens with the inherited Screens helpers and the
 * stub server. Each test opens a screen with a student id and waits on the action bar's progress
 * bar for the fetch. It then reads the dates of the rows, or the names of the requests the stub
 * saw. The refresh time stored through Setting controls whether opening a screen fetches again,
 * and one test moves that time back to force a fetch.
 */
package ir.miraria.samim.parentoffline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import ir.miraria.library.application.AppConfig;
import ir.miraria.samim.parentoffline.AndroidHost;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.setting.Setting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/** The discipline, absence and persuasive screens. */
public class RecordScreensTest extends Screens {
    /**
     * The order here sets both the pairs of expected dates and the order of request names in the
     * second test.
     */
    private static final List<Class<? extends Activity>> SCREENS =
            Arrays.asList(DisciplineActivity.class, AbsentActivity.class, PersuasiveActivity.class);
    /**
     * All three screens share this action bar layout, so one progress bar id is enough to wait on.
     */
    private static final int WHEEL = R.id.actionbar_refreshable_progressbar;

    @Test
    public void eachScreenShowsTheFetchedRecordsNewestFirstAndSwitchesStudent() throws Exception {
        List<StudentModel> students = storeStudents();
        // For screen i, entry 2i holds the first student's dates and 2i + 1 the second's, with the
        // newest date first in each.
        String[] dates = {"[1403/07/25, 1403/07/15]", "[1403/07/28, 1403/07/16]", "[1403/07/28, 1403/07/17]",
                "[1403/07/29, 1403/07/18]", "[1403/07/25, 1403/07/23]", "[1403/07/24, 1403/07/07]"};
        for (int i = 0; i < SCREENS.size(); i++) {
            Activity activity = open(SCREENS.get(i), students.get(0).getId());
            refreshed(activity, WHEEL);
            assertEquals(dates[2 * i], dates(activity).toString());

            pickStudent(activity, 1);
            refreshed(activity, WHEEL);
            // After the second fetch, an extra loop lets the list show the new student's rows
            // before the dates are read.
            AndroidHost.loop(100);
            assertEquals(dates[2 * i + 1], dates(activity).toString());
        }
    }

    @Test
    public void autoRefreshWaitsForTheInterval() throws Exception {
        long id = storeStudents().get(0).getId();
        List<String> requests = watchRequests();
        for (Class<? extends Activity> screen : SCREENS) {
            refreshed(open(screen, id), WHEEL);
            // The second open falls within the interval and so sends no request: there are three
            // names, not six.
            open(screen, id);
        }
        assertEquals("[GetDiscipline, GetAbsent, GetPersuasive]", requests.toString());

        // With an interval of 30 this is 31 minutes ago, one minute past due, which avoids a tie
        // at the boundary.
        long due = System.currentTimeMillis() - AppConfig.AUTO_REFRESH_INTERVAL * 60000L - 60000;
        // The screen opened here only serves as the Context for saving; the next open reads the
        // older time.
        Setting.SaveRefreshDateTime(open(DisciplineActivity.class, id), id, "discipline", new Date(due));
        open(DisciplineActivity.class, id);
        assertEquals("[GetDiscipline, GetAbsent, GetPersuasive, GetDiscipline]", requests.toString());
    }

    @Test
    public void failedRefreshShowsTheErrorOnlyWhenAsked() throws Exception {
        storeStudents();
        // A random guid the stub does not know, so the server rejects every fetch for this
        // student.
        StudentModel stranger = new StudentModel(UUID.randomUUID());
        stranger.name = "رضا";
        assertTrue(Db.Student.insert(stranger));
        List<String> requests = watchRequests();
        // The latest dialog before the refresh, kept so the test can show that a failed automatic
        // refresh adds none.
        Dialog mainScreens = ShadowDialog.getLatestDialog();

        Activity activity = open(AbsentActivity.class, stranger.getId());
        assertEquals(Arrays.asList("GetAbsent"), requests);
        refreshed(activity, WHEEL);
        assertSame(mainScreens, ShadowDialog.getLatestDialog());
        // No refresh time is saved on failure, so the next open will try again.
        assertNull(Setting.LoadRefreshDateTime(activity, stranger.getId(), "absent"));

        // A manual refresh shows a loading dialog and then replaces it with the server's error
        // message.
        click(activity, R.id.actionbar_refreshable_ico_refresh);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(AndroidHost.loopUntil(() -> ShadowDialog.getLatestDialog() != loading, 10000));
        Dialog error = ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertTrue(AndroidHost.texts(error.getWindow().getDecorView()).contains("این دانش‌آموز در فهرست فرزندان شما نیست."));
    }

    @Test
    public void screensWithoutAStoredStudentStayOpenAndSendNothing() throws Exception {
        storeStudents();
        List<String> requests = watchRequests();
        // SCREENS is copied first, because Arrays.asList returns a fixed-size list that addAll
        // cannot grow.
        List<Class<? extends Activity>> screens = new ArrayList<>(SCREENS);
        screens.addAll(Arrays.asList(WeeklyScheduleActivity.class, LessonActivity.class));
        for (Class<? extends Activity> screen : screens) {
            // The intent has no "student.id", so the screen has no student to show or fetch.
            Activity activity = open(screen, new Intent());
            AndroidHost.loop(200);
            assertFalse(activity.isFinishing());
        }
        // No screen sent anything, not even the automatic fetch.
        assertEquals("[]", requests.toString());
    }

    @Test
    public void rotatedScreenBuildsItsRowsForTheNewActivity() throws Exception {
        long id = storeStudents().get(0).getId();
        for (Class<? extends Activity> screen : SCREENS) {
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen,
                    new Intent().putExtra("student.id", id)).setup();
            refreshed(controller.get(), WHEEL);
            // Each screen fetches before rotating, so the rotated activity has rows to build.
            assertRowsBuiltBy(rotate(controller), android.R.id.list);
        }
    }

    /** The date of each row of the screen's list. */
    private static List<String> dates(Activity activity) {
        List<String> dates = new ArrayList<>();
        for (String row : rows((ListView) activity.findViewById(android.R.id.list)))
            dates.add(row.split(" \\| ")[0]);
        return dates;
    }
}
