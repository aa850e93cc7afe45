/*
 * Tests MainActivity against a fresh school server stub for each test. The stub listens on the
 * port from samim.server; some tests stop it or replace it with a new one. The app's start is
 * driven through AndroidHost. The tests check the activation and expiry checks, the first fetch of
 * students, the errors shown on the notify icon, and the student menu. Because every request goes
 * to the real stub over the network, the tests wait with loopUntil rather than a fixed number of
 * looper steps.
 */
package ir.miraria.samim.parentoffline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import ir.miraria.library.activity.ActivationActivity;
import ir.miraria.library.activity.DownloadActivity;
import ir.miraria.library.ui.NhNotifyIcon;
import ir.miraria.samim.parentoffline.AndroidHost;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.service.SamimService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import schoolserver.SchoolServer;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Tests replace this field when they restart the server with other data, so tearDown always
     * stops whichever server is current.
     */
    private SchoolServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AndroidHost.startServer();
    }

    @After
    public void tearDown() {
        // The service is destroyed before the server stops, so no fetch is still using the server
        // while it shuts down.
        AndroidHost.stopService();
        mServer.stop();
    }

    @Test
    public void startFetchesStudentsAndShowsTheFirst() throws Exception {
        AndroidHost.activate();
        final MainActivity activity = AndroidHost.launchMain();

        // The sample data holds two students. A stored count of 2 means the fetch and the database
        // write have both completed.
        assertTrue(AndroidHost.loopUntil(() -> Db.Student.selectAll().size() == 2, 10000));
        // The students are stored before the screen shows them, so a short extra loop lets the UI
        // catch up.
        AndroidHost.loop(200);
        assertEquals("علی رضایی", ((TextView) activity.findViewById(R.id.activity_main_txv_student_name)).getText().toString());
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.activity_main_txv_version)).getText().toString());
        // The menu grid always has six cells; clickMenu below uses positions 3 and 5.
        assertEquals(6, ((GridView) activity.findViewById(R.id.activity_main_img_student_grid)).getAdapter().getCount());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Other screens may have been started, but none of them is activation, because the stored
        // setting is valid.
        assertTrue(next == null || !next.getComponent().getClassName().equals(ActivationActivity.class.getName()));
    }

    @Test
    public void withoutUserSettingOpensActivation() {
        MainActivity activity = AndroidHost.launchMain();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        // Cause 2 is sent when no user setting exists. The default of 0 makes a missing extra fail
        // the test.
        assertEquals(2, next.getIntExtra("cause", 0));
    }

    @Test
    public void expiredSettingOpensActivationWithCause1() {
        // The expiry was a minute ago, so the setting exists but has expired, which gives cause 1.
        AndroidHost.activate(AndroidHost.USERNAME, AndroidHost.PASSWORD, new Date(System.currentTimeMillis() - 60000));
        MainActivity activity = AndroidHost.launchMain();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("cause", 0));
    }

    @Test
    public void serverDownShowsDisconnectedAndRetryConnects() throws Exception {
        // The server is stopped before launch, so the very first fetch fails and the disconnected
        // state appears.
        mServer.stop();
        AndroidHost.activate();
        final MainActivity activity = AndroidHost.launchMain();
        final NhNotifyIcon bar = activity.findViewById(R.id.activity_main_notify_icon);
        final View retry = activity.findViewById(R.id.activity_main_btn_try);

        assertTrue(AndroidHost.loopUntil(() -> bar.getMessage().equals(activity.getString(R.string.samim_message_disconnected)), 5000));
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The new server binds the same port, so the app reconnects without any change to its
        // settings.
        mServer = AndroidHost.startServer();
        retry.performClick();
        // This is checked before any loop: the retry button hides during the click itself, not
        // after the fetch.
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(AndroidHost.loopUntil(() -> Db.Student.selectAll().size() == 2, 10000));
        AndroidHost.loop(200);
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals("علی رضایی", ((TextView) activity.findViewById(R.id.activity_main_txv_student_name)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndIconOpensActivation() throws Exception {
        // The expiry is an hour ahead, so the expiry check passes and the wrong password reaches
        // the server.
        AndroidHost.activate(AndroidHost.USERNAME, "wrong", new Date(System.currentTimeMillis() + 3600000));
        MainActivity activity = AndroidHost.launchMain();
        final NhNotifyIcon bar = activity.findViewById(R.id.activity_main_notify_icon);

        // The notify bar shows the server's own error text, not a string from the app's resources.
        assertTrue(AndroidHost.loopUntil(() -> bar.getMessage().equals("نام کاربری یا رمز عبور اشتباه است."), 5000));
        assertTrue(bar.isNeedActivation());
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_btn_try).getVisibility());
        // A rejected login does not open activation by itself; that happens only after the icon is
        // clicked.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        bar.performClick();
        // Clicking the icon shows its message as a toast and also starts activation.
        assertTrue(AndroidHost.texts(ShadowToast.getLatestToast().getView()).contains(bar.getMessage()));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("cause", 0));
    }

    @Test
    public void oldAppVersionIconOpensDownload() throws Exception {
        mServer.stop();
        File data = File.createTempFile("school", ".json");
        data.deleteOnExit();
        String json = new String(Files.readAllBytes(Paths.get("stubs/schoolserver/sample-data.json")), StandardCharsets.UTF_8);
        // The replacement needs the exact text "minAppVersion": "1.0", spacing included. If it
        // does not match, the data keeps 1.0, no update is ever flagged, and loopUntil times out.
        Files.write(data.toPath(), json.replace("\"minAppVersion\": \"1.0\"", "\"minAppVersion\": \"2.0\"").getBytes(StandardCharsets.UTF_8));
        // Raising the minimum to 2.0, above the app's version "1.0", makes the server tell the app
        // it is too old.
        mServer = new SchoolServer(data, URI.create(System.getProperty("samim.server")).getPort());
        AndroidHost.activate();
        MainActivity activity = AndroidHost.launchMain();
        final NhNotifyIcon bar = activity.findViewById(R.id.activity_main_notify_icon);

        // The method reference serves as the Callable; its boolean result is boxed to Boolean.
        assertTrue(AndroidHost.loopUntil(bar::isNeedUpdateApp, 5000));
        bar.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), next.getComponent().getClassName());
        // The server's message reaches the download screen through the "download.data" extra.
        assertEquals("این نسخه از برنامه دیگر پشتیبانی نمی‌شود؛ لطفاً برنامه را به‌روزرسانی کنید.", next.getStringExtra("download.data"));
    }

    @Test
    public void unboundServiceShowsNotResponding() {
        AndroidHost.activate();
        Context app = RuntimeEnvironment.getApplication();
        // The service component is made unbindable and the activity is built without startService,
        // so the screen's bind fails.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(app, SamimService.class));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NhNotifyIcon bar = activity.findViewById(R.id.activity_main_notify_icon);

        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(activity.getString(R.string.samim_message_service_not_responding), bar.getMessage());
        // The retry button stays hidden in this state, unlike the disconnected case.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_main_btn_try).getVisibility());
    }

    @Test
    public void withoutStudentsChangeStudentAndMenuShowToasts() {
        // With the server down, no students are ever stored, so both actions find no student.
        mServer.stop();
        AndroidHost.activate();
        MainActivity activity = AndroidHost.launchMain();

        activity.findViewById(R.id.activity_main_img_change_student).performClick();
        assertEquals(activity.getString(R.string.samim_message_no_student), toastText());
        // Robolectric clears its record of dialogs between tests, so a null here means this click
        // showed none.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Menu position 3 opens the absence screen when a student exists; with none, it only shows
        // a toast.
        clickMenu(activity, 3);
        assertEquals(activity.getString(R.string.samim_message_error_notfound_student), toastText());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void changeStudentSelectsTheSecondForInfoAndMenu() throws Exception {
        AndroidHost.activate();
        MainActivity activity = AndroidHost.launchMain();
        assertTrue(AndroidHost.loopUntil(() -> Db.Student.selectAll().size() == 2, 10000));
        AndroidHost.loop(200);
        StudentModel second = Db.Student.selectAll().get(1);

        activity.findViewById(R.id.activity_main_img_change_student).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's list needs a looper pass to lay out its rows. Until then, getChildAt(1)
        // would have no view to click.
        AndroidHost.loop(100);
        List<String> rows = AndroidHost.texts(dialog.getWindow().getDecorView());
        assertTrue(rows.toString(), rows.contains("علی رضایی") && rows.contains("زهرا رضایی"));
        ListView list = dialog.findViewById(R.id.listDialogChild);
        // The position and the adapter's id are passed as a real click would pass them.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));

        assertFalse(dialog.isShowing());
        assertEquals("زهرا رضایی", ((TextView) activity.findViewById(R.id.activity_main_txv_student_name)).getText().toString());
        // The pick is stored under "student.selected" in the "general" preferences, so it outlasts
        // the dialog.
        assertEquals(second.getId().longValue(), activity.getSharedPreferences("general", Context.MODE_PRIVATE).getLong("student.selected", -1));

        // Position 5 opens the info dialog, which must describe the second student, not the first.
        clickMenu(activity, 5);
        String info = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_student_info_txv_info)).getText().toString();
        assertTrue(info, info.contains("نام: زهرا") && info.contains("کد ملی: 0012345679") && info.contains("نام مدرسه: دبیرستان دخترانه فرزانگان"));

        clickMenu(activity, 3);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AbsentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(second.getId().longValue(), next.getLongExtra("student.id", -1));
    }

    private static void clickMenu(MainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.activity_main_img_student_grid);
        // A fresh cell view is built through the adapter, so the click works even before the grid
        // has laid out its children. The position also serves as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    private static String toastText() {
        List<String> texts = AndroidHost.texts(ShadowToast.getLatestToast().getView());
        // The message is taken as the last non-empty text in the toast's view. A toast without
        // text would make get(-1) throw.
        return texts.get(texts.size() - 1);
    }
}
