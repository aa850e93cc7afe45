/*
 * Drives SamimService end to end under Robolectric, with a school server started for each test as
 * the push source. startApp activates the app, launches MainActivity and waits until both students
 * are stored; feed sends one push by method name. Each test then runs the looper until the pushed
 * change shows up in Db, in a notification under TAG, on an open screen or in the connection bar,
 * and then checks the rest. Notifications are read through Robolectric's notification manager
 * shadow. tearDown stops the service and then the server after every test.
 */
package ir.miraria.samim.parentoffline.service;

import static ir.miraria.library.database.model.OrderType.ASC;
import static ir.miraria.samim.parentoffline.AndroidHost.loopUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import ir.miraria.library.activity.DownloadActivity;
import ir.miraria.library.ui.NhNotifyIcon;
import ir.miraria.samim.parentoffline.AndroidHost;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.activity.AbsentActivity;
import ir.miraria.samim.parentoffline.activity.LessonScoreActivity;
import ir.miraria.samim.parentoffline.activity.MainActivity;
import ir.miraria.samim.parentoffline.activity.PersuasiveActivity;
import ir.miraria.samim.parentoffline.activity.WeeklyScheduleActivity;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.setting.Setting;

import com.activeandroid.query.Delete;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import schoolserver.SchoolServer;

import java.util.Date;
import java.util.UUID;

/**
 * Pushes fed to the school server's replacement, through SamimService to the database, the
 * notifications and the open screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SamimServiceTest {
    /**
     * Must match the students the server sends: startApp looks Ali up by this guid, and one test
     * deletes Zahra by hers.
     */
    private static final String ALI = "3f1c2a10-5b7e-4c2d-9a01-000000000001";
    private static final String ZAHRA = "3f1c2a10-5b7e-4c2d-9a01-000000000002";
    /**
     * Tag under which the service's student notifications are looked up, together with a slot id.
     */
    private static final String TAG = "ir.miraria.samim.offline";
    /**
     * Fixed record guids, so that Update and Delete pushes can name the row an Add created.
     */
    private static final String SCORE = "5c0e0000-0000-4000-8000-0000000000a1";
    private static final String DISCIPLINE = "d15c0000-0000-4000-8000-0000000000a2";
    private static final String ABSENT = "ab5e0000-0000-4000-8000-0000000000a3";
    private static final String PERSUASIVE = "9e500000-0000-4000-8000-0000000000a4";

    private SchoolServer mServer;
    private final Application mApp = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager mNotifications;
    /**
     * Ali's local row Id, set by startApp. Notification intents must carry it as "student.id".
     */
    private long mAli;

    @Before
    public void setUp() throws Exception {
        mServer = AndroidHost.startServer();
        mNotifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        AndroidHost.stopService();
        mServer.stop();
    }

    /** Activated, service started, MainActivity launched and the students fetched. */
    private MainActivity startApp() throws Exception {
        AndroidHost.activate();
        MainActivity main = AndroidHost.launchMain();
        // The fetch is asynchronous, so both students must be stored within the bound before Ali's
        // Id can be read.
        assertTrue(loopUntil(() -> Db.Student.selectAll().size() == 2, 10000));
        mAli = Db.Student.select(UUID.fromString(ALI)).getId();
        return main;
    }

    /** Feeds a record of student; fields are written with ' for ". */
    private void feed(String method, String guid, String student, String fields) {
        // Every record gets the given guid and student guid and the fixed date 1403/08/05. For
        // example, fields "'disciplineItem':'x'" yields
        // {"guid":…,"studentGuid":…,"date":"1403/08/05","disciplineItem":"x"}. Because every '
        // becomes ", field values cannot contain an apostrophe.
        mServer.feed(method, ("{'guid':'" + guid + "','studentGuid':'" + student
                + "','date':'1403/08/05'," + fields + "}").replace('\'', '"'));
    }

    private static String bell(String lesson, String weekDay) {
        // One schedule entry; weekDay holds the day name that Db.WeeklySchedule.select filters on
        // below.
        return "{'bellName':'زنگ اول','lesson':'" + lesson + "','scheduleTime':{'weekDay':'" + weekDay + "'}}";
    }

    /** The notification in slot id opens screen for Ali; returns the intent it opens. */
    private Intent assertOpens(int id, Class<?> screen) {
        // The saved intent of contentIntent is what tapping the notification would start.
        Intent intent = shadowOf(mNotifications.getNotification(TAG, id).contentIntent).getSavedIntent();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The -1 default makes a missing extra fail the comparison with mAli.
        assertEquals(mAli, intent.getLongExtra("student.id", -1));
        return intent;
    }

    @Test
    public void pushOfEachKindIsStoredAndNotified() throws Exception {
        startApp();
        feed("AddLessonScore", SCORE, ALI, "'lessonName':'ریاضی','score':14.5,'maxScore':20");
        feed("AddDiscipline", DISCIPLINE, ALI, "'disciplineItem':'تأخیر'");
        feed("AddAbsent", ABSENT, ALI, "'absentItem':'غیبت زنگ دوم'");
        feed("AddPersuasiveActivity", PERSUASIVE, ALI, "'persuasiveActivityItem':'مقام اول'");
        feed("UpdateWeeklySchedule", UUID.randomUUID().toString(), ALI,
                "'weeklyScheduleItems':[" + bell("ریاضی", "شنبه") + "," + bell("علوم", "شنبه") + "]");
        feed("UpdateWeeklySchedule", UUID.randomUUID().toString(), ALI,
                "'weeklyScheduleItems':[" + bell("هنر", "یکشنبه") + "]");

        // The wait is on the last push fed, the second schedule; the test relies on pushes being
        // handled in feed order. The first schedule's two Saturday bells are gone afterwards, so
        // an UpdateWeeklySchedule replaces the student's stored schedule rather than adding to it.
        assertTrue(loopUntil(() -> Db.WeeklySchedule.select(mAli, "یکشنبه").size() == 1, 10000));
        assertEquals(0, Db.WeeklySchedule.select(mAli, "شنبه").size());
        assertEquals(14.5f, Db.LessonScore.select(mAli, "ریاضی", ASC).get(0).score, 0);
        assertEquals("تأخیر", Db.Discipline.select(mAli, ASC).get(0).disciplineItem);
        assertEquals("غیبت زنگ دوم", Db.Absent.select(mAli, ASC).get(0).absentItem);
        assertEquals("مقام اول", Db.Persuasive.select(mAli, ASC).get(0).persuasiveActivityItem);
        // Each kind has its own slot: 9004 for the score, whose intent also names the lesson, 9002
        // for persuasive and 9003 for the schedule.
        assertEquals("ریاضی", assertOpens(9004, LessonScoreActivity.class).getStringExtra("lesson.name"));
        assertOpens(9002, PersuasiveActivity.class);
        assertOpens(9003, WeeklyScheduleActivity.class);
    }

    @Test
    public void updateAndDeletePushesChangeTheStoredRows() throws Exception {
        startApp();
        String[][] records = {
                {"LessonScore", SCORE, "'lessonName':'ریاضی','score':14", "'lessonName':'ریاضی','score':11"},
                {"Discipline", DISCIPLINE, "'disciplineItem':'تأخیر'", "'disciplineItem':'بی‌نظمی'"},
                {"Absent", ABSENT, "'absentItem':'غیبت'", "'absentItem':'غیبت موجه'"},
                {"PersuasiveActivity", PERSUASIVE, "'persuasiveActivityItem':'مقام اول'",
                        "'persuasiveActivityItem':'مقام دوم'"}};
        // Add, Update and Delete of one kind share the record's guid. All four Adds are fed before
        // any Update.
        for (String[] r : records)
            feed("Add" + r[0], r[1], ALI, r[2]);
        for (String[] r : records)
            feed("Update" + r[0], r[1], ALI, r[3]);
        // Persuasive is fed last in each loop, so its change is the signal the others were
        // handled. A size of 1 shows the update changed the row instead of adding a second one.
        assertTrue(loopUntil(() -> Db.Persuasive.select(mAli, ASC).size() == 1
                && "مقام دوم".equals(Db.Persuasive.select(mAli, ASC).get(0).persuasiveActivityItem), 10000));
        assertEquals(11f, Db.LessonScore.select(mAli, "ریاضی", ASC).get(0).score, 0);
        assertEquals("بی‌نظمی", Db.Discipline.select(mAli, ASC).get(0).disciplineItem);
        assertEquals("غیبت موجه", Db.Absent.select(mAli, ASC).get(0).absentItem);

        for (String[] r : records)
            feed("Delete" + r[0], r[1], ALI, r[3]);
        assertTrue(loopUntil(() -> Db.Persuasive.select(mAli, ASC).isEmpty(), 10000));
        assertTrue(Db.LessonScore.select(mAli, "ریاضی", ASC).isEmpty());
        assertTrue(Db.Discipline.select(mAli, ASC).isEmpty());
        assertTrue(Db.Absent.select(mAli, ASC).isEmpty());
    }

    @Test
    public void pushReachesTheOpenScreenAndItsNotificationOpensIt() throws Exception {
        MainActivity main = startApp();
        // No automatic refresh, so only the push can fill the list.
        Setting.SaveRefreshDateTime(main, mAli, "absent", new Date());
        // Opened with an explicit component and Ali's Id, as the notification would open it.
        AbsentActivity screen = Robolectric.buildActivity(AbsentActivity.class,
                new Intent(mApp, AbsentActivity.class).putExtra("student.id", mAli)).setup().get();
        // 300 rounds let the screen's startup settle before the empty list is checked.
        AndroidHost.loop(300);
        assertEquals(0, ((ListView) screen.findViewById(android.R.id.list)).getAdapter().getCount());

        feed("AddAbsent", ABSENT, ALI, "'absentItem':'غیبت زنگ سوم'");
        // The row appears on the already open screen, shown as "علت: " followed by the pushed
        // item, without the screen being reopened.
        assertTrue(loopUntil(() -> AndroidHost.texts(screen.getWindow().getDecorView())
                .contains("علت: غیبت زنگ سوم"), 10000));
        // Absent notifications use slot 9005.
        assertOpens(9005, AbsentActivity.class);
    }

    @Test
    public void pushForAStudentNotStoredIsDropped() throws Exception {
        startApp();
        // Zahra is removed only from the local database, so her push arrives for a student who is
        // not stored.
        new Delete().from(StudentModel.class).where("guid=?", UUID.fromString(ZAHRA)).execute();
        feed("AddAbsent", ABSENT, ZAHRA, "'absentItem':'غیبت'");
        // This push for Ali is fed after Zahra's, so once it is stored, Zahra's push has been
        // handled too.
        feed("AddDiscipline", DISCIPLINE, ALI, "'disciplineItem':'تأخیر'");

        assertTrue(loopUntil(() -> !Db.Discipline.select(mAli, ASC).isEmpty(), 10000));
        assertEquals(1, Db.Student.selectAll().size());
        // Only Ali's push posted a notification. The check below also shows the dropped absence
        // was not filed under Ali.
        assertEquals(1, mNotifications.size());
        assertTrue(Db.Absent.select(mAli, ASC).isEmpty());
    }

    @Test
    public void appUpdatePushesPostTheNoticeAndOpenDownload() throws Exception {
        startApp();
        // These two pushes carry only a message, with no guid or student.
        mServer.feed("UpdateAppNotification", "{\"message\":\"نسخه ۲ منتشر شد\"}");
        mServer.feed("VersionNotSupport", "{\"message\":\"این نسخه پشتیبانی نمی‌شود\"}");

        Intent[] download = new Intent[1];
        // The one-slot array lets the lambda store the intent it polls for; the first started
        // activity ends the wait.
        assertTrue(loopUntil(() -> (download[0] = shadowOf(mApp).getNextStartedActivity()) != null, 10000));
        // The update notice is posted without a tag in slot 2000. It must be ongoing, so the user
        // cannot swipe it away.
        Notification notice = mNotifications.getNotification(2000);
        assertEquals("نسخه ۲ منتشر شد", notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotEquals(0, notice.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(DownloadActivity.class.getName(), download[0].getComponent().getClassName());
        // Building DownloadActivity from the started intent shows that the VersionNotSupport
        // message travels in that intent.
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, download[0]).setup().get();
        assertTrue(AndroidHost.texts(screen.getWindow().getDecorView()).contains("این نسخه پشتیبانی نمی‌شود"));
    }

    @Test
    public void stoppedServerShowsDisconnectedAndRetry() throws Exception {
        MainActivity main = startApp();
        NhNotifyIcon bar = main.findViewById(R.id.activity_main_notify_icon);
        View retry = main.findViewById(R.id.activity_main_btn_try);
        // The retry button stays hidden while the server is connected.
        assertEquals(View.GONE, retry.getVisibility());

        mServer.stop();
        String disconnected = main.getString(R.string.samim_message_disconnected);
        // Losing the server must make the notify bar visible with the disconnected string and show
        // retry, all within the bound.
        assertTrue(loopUntil(() -> bar.getVisibility() == View.VISIBLE
                && disconnected.equals(bar.getMessage()) && retry.getVisibility() == View.VISIBLE, 10000));
    }
}
