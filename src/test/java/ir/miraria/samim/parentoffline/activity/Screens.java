/*
 * Shared groundwork for the Robolectric screen tests. Each test gets a fresh school server before
 * it runs, and stopAll ends both the service and the server after it. A test calls storeStudents
 * to activate the app, start SamimService and let MainActivity fetch the two students into the
 * database. The static helpers open a screen for a student id, run the main looper a fixed number
 * of rounds or until a condition holds, and read back what a screen shows or starts. watchRequests
 * must come after storeStudents, because it talks to the service instance that storeStudents
 * started.
 */
package ir.miraria.samim.parentoffline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import ir.miraria.library.service.NetworkService;
import ir.miraria.samim.parentoffline.AndroidHost;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.database.Db;
import ir.miraria.samim.parentoffline.database.model.StudentModel;
import ir.miraria.samim.parentoffline.service.SamimService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import schoolserver.SchoolServer;

import java.util.ArrayList;
import java.util.List;

/** Base of the screen tests: the server, the two students MainActivity fetched, the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class Screens {
    /**
     * Started anew in startServer and stopped in stopAll, so no server outlives a test.
     */
    protected SchoolServer mServer;
    /**
     * Set only by storeStudents; watchRequests dereferences it, so it is null until storeStudents
     * has run.
     */
    private SamimService mService;

    @Before
    public void startServer() throws Exception {
        mServer = AndroidHost.startServer();
    }

    @After
    public void stopAll() {
        // JUnit runs @After even when the test failed, so the service is stopped before the next
        // test starts its own.
        AndroidHost.stopService();
        mServer.stop();
    }

    protected List<StudentModel> storeStudents() throws Exception {
        // Activation comes first, then the service is started, then MainActivity is set up. The
        // fetch runs asynchronously, so the looper is driven until exactly two students are
        // stored, and the test fails if that takes longer than the 10000 bound.
        AndroidHost.activate();
        mService = AndroidHost.startService();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AndroidHost.loopUntil(() -> Db.Student.selectAll().size() == 2, 10000));
        // Read fresh from the database in selectAll's order; tests take get(0) and get(1) as the
        // first and second student.
        return Db.Student.selectAll();
    }

    /** Lists the method of each request that screens bound from now on send the service. */
    protected List<String> watchRequests() {
        Application app = RuntimeEnvironment.getApplication();
        // Asked directly rather than through bindService, so it reaches the real service and not
        // the watcher registered below.
        Messenger service = new Messenger(mService.onBind(null));
        List<String> methods = new ArrayList<>();
        // Runs on the main looper, so recording and forwarding happen while the tests loop it.
        Messenger watcher = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only MSG_SEND messages are recorded, by their "method" string. Every message,
                // recorded or not, is forwarded so that screens are still served.
                if (msg.what == NetworkService.MSG_SEND)
                    methods.add(msg.getData().getString("method"));
                try {
                    // Message.obtain copies msg, including replyTo, so answers go straight back to
                    // the screen. Sending msg itself would enqueue a message that is still in use
                    // while it is being handled.
                    service.send(Message.obtain(msg));
                } catch (RemoteException e) {
                    // Rethrown so that a failed forward fails the test instead of being lost.
                    throw new AssertionError(e);
                }
            }
        });
        // From here on, Robolectric gives this watcher's binder to any bindService aimed at
        // SamimService. That is why only screens bound after this call are watched.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SamimService.class), watcher.getBinder());
        // The list fills only as the looper runs, so a test should read it after the screen's
        // requests have been processed.
        return methods;
    }

    /** Opens the screen for the student as MainActivity's menu does. */
    static <T extends Activity> T open(Class<T> screen, long studentId) {
        // This is the same "student.id" extra that the notification intents carry in
        // SamimServiceTest.
        return open(screen, new Intent().putExtra("student.id", studentId));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start, postCreate, resume and visible. The 40 rounds of
        // AndroidHost.loop then let posted work, such as binding and the first answer, go through.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        AndroidHost.loop(40);
        return activity;
    }

    /** The screen that activity started last, checked to be a screen. */
    static Intent started(Activity activity, Class<?> screen) {
        // getNextStartedActivity consumes the intent it returns, so repeated calls walk the
        // started screens in order. When none was started, the next line throws and the test
        // fails.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Recreates the screen as a rotation does and returns the new activity. */
    static <T extends Activity> T rotate(ActivityController<T> controller) {
        // recreate destroys the activity and rebuilds it through the same controller, so get
        // returns the new instance and not the one the caller held.
        controller.recreate();
        AndroidHost.loop(40);
        return controller.get();
    }

    /** Checks that the list's first row is built in the activity's own context. */
    static void assertRowsBuiltBy(Activity activity, int listId) {
        AbsListView list = (AbsListView) activity.findViewById(listId);
        // The list needs at least one row. A null convertView forces a freshly built row, and the
        // identity check fails if the row was inflated with any other context, such as the
        // application's.
        assertSame(activity, list.getAdapter().getView(0, null, list).getContext());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Picks the student at position in the action bar's picker. */
    static void pickStudent(Activity activity, int position) {
        click(activity, R.id.actionbar_student);
        // The picker is found as the latest dialog Robolectric recorded, so the click above must
        // open it first. The position counts from 0 in the dialog's list.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listDialogChild)).performItemClick(position);
    }

    /** The texts of each row of the list. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add(String.join(" | ", AndroidHost.texts(adapter.getView(i, null, list))));
        return rows;
    }

    /** Loops until the answer to the screen's request hides its progress wheel. */
    static void refreshed(Activity activity, int wheelId) throws Exception {
        View wheel = activity.findViewById(wheelId);
        // Any state other than VISIBLE ends the wait, so both GONE and INVISIBLE count as
        // refreshed.
        assertTrue(AndroidHost.loopUntil(() -> wheel.getVisibility() != View.VISIBLE, 10000));
    }
}
