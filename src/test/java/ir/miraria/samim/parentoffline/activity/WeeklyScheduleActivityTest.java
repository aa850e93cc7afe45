/*
 * Checks WeeklyScheduleActivity against the schedule the test server serves. The screen must open
 * on today's weekday tab and list the fetched bells. It must follow a student switch made in the
 * action bar. After that student's rows are deleted, pressing the refresh icon must fetch them
 * again. The tab helper makes a page current and reads its list fragment through the tag that the
 * pager's adapter gives each page.
 */
package ir.miraria.samim.parentoffline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import ir.miraria.samim.parentoffline.AndroidHost;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.setting.Setting;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

public class WeeklyScheduleActivityTest extends Screens {
    /** Tab titles by java.time's DayOfWeek, Monday first. */
    private static final String[] WEEKDAYS = {"دوشنبه", "سه شنبه", "چهارشنبه", "پنجشنبه", "جمعه", "شنبه", "یکشنبه"};
    /**
     * These are pager positions, not indexes into WEEKDAYS, where Saturday sits at 5. That is why
     * today's tab is matched by page title rather than by position.
     */
    private static final int SATURDAY = 6, TUESDAY = 3;

    @Test
    public void opensOnTodayWithTheFetchedScheduleSwitchesStudentAndRefreshes() throws Exception {
        List<StudentModel> students = storeStudents();
        WeeklyScheduleActivity activity = open(WeeklyScheduleActivity.class, students.get(0).getId());
        refreshed(activity, R.id.actionbar_refreshable_progressbar);
        // A stored refresh time for this student under "weekly" shows that the fetch made on
        // opening was recorded.
        assertNotNull(Setting.LoadRefreshDateTime(activity, students.get(0).getId(), "weekly"));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.activity_weeklyschedule_pager);
        // The current page's title is compared, not its position, so this check holds whatever tab
        // order the pager uses.
        assertEquals(WEEKDAYS[LocalDate.now().getDayOfWeek().getValue() - 1],
                pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertEquals(Arrays.asList("درس: ریاضی | مدرس: خانم احمدی | زنگ اول ( 09:00 - 07:45 ) ",
                "درس: فارسی | مدرس: خانم کریمی | زنگ دوم ( 10:30 - 09:15 ) "), tab(activity, SATURDAY));
        // "سه شنبه" is stored without its space.
        assertEquals(2, tab(activity, TUESDAY).size());

        pickStudent(activity, 1);
        assertEquals("زهرا رضایی", ((TextView) activity.findViewById(R.id.actionbar_student_txv_name)).getText().toString());
        refreshed(activity, R.id.actionbar_refreshable_progressbar);
        // Unlike the first student's check, the expected page here does not depend on today's
        // date.
        assertEquals(TUESDAY, ((ViewPager) activity.findViewById(R.id.activity_weeklyschedule_pager)).getCurrentItem());
        assertTrue(tab(activity, SATURDAY).get(2).startsWith("درس: زبان انگلیسی"));

        // With the second student's rows deleted, the three Saturday rows checked below can only
        // come from the fetch that the refresh icon starts.
        Db.WeeklySchedule.delete(students.get(1).getId());
        click(activity, R.id.actionbar_refreshable_ico_refresh);
        // The loading dialog must be showing right after the click and must hide within the bound
        // once the answer is handled.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertTrue(AndroidHost.loopUntil(() -> !loading.isShowing(), 10000));
        assertEquals(3, tab(activity, SATURDAY).size());
    }

    /** Shows the tab at position and returns its rows. */
    private static List<String> tab(WeeklyScheduleActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.activity_weeklyschedule_pager)).setCurrentItem(position, false);
        // Passing false skips smooth scrolling, so the page becomes current at once. The 100 loop
        // rounds give the pager time to create the page's fragment.
        AndroidHost.loop(100);
        Fragment schedule = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<item id>", and the
        // item id defaults to the position. The page is looked up in the schedule fragment's child
        // manager.
        ListFragment page = (ListFragment) schedule.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.activity_weeklyschedule_pager + ":" + position);
        return rows(page.getListView());
    }
}
