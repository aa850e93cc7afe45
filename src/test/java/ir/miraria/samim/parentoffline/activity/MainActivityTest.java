package ir.miraria.samim.parentoffline.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import ir.miraria.library.activity.ActivationActivity;
import ir.miraria.samim.parentoffline.AndroidHost;
import ir.miraria.samim.parentoffline.R;
import ir.miraria.samim.parentoffline.database.Db;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import schoolserver.SchoolServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private SchoolServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AndroidHost.startServer();
    }

    @After
    public void tearDown() {
        AndroidHost.stopService();
        mServer.stop();
    }

    @Test
    public void startFetchesStudentsAndShowsTheFirst() throws Exception {
        AndroidHost.activate();
        AndroidHost.startService();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(AndroidHost.loopUntil(() -> Db.Student.selectAll().size() == 2, 10000));
        AndroidHost.loop(200);
        assertEquals("علی رضایی", ((TextView) activity.findViewById(R.id.activity_main_txv_student_name)).getText().toString());
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.activity_main_txv_version)).getText().toString());
        assertEquals(6, ((GridView) activity.findViewById(R.id.activity_main_img_student_grid)).getAdapter().getCount());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next == null || !next.getComponent().getClassName().equals(ActivationActivity.class.getName()));
    }

    @Test
    public void withoutUserSettingOpensActivation() {
        AndroidHost.startService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("cause", 0));
    }
}
