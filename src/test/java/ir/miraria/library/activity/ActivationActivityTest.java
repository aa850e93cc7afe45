/*
 * A Robolectric test that drives the activation screen against a local school server; each test
 * gets a fresh server and stops it afterwards. The single test opens the screen with cause 1 and
 * fills the username and password. It checks that a refused activation leaves the screen usable
 * and stores no user setting. It then repeats the click with the server down and checks the
 * connection-failure message.
 */
package ir.miraria.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import ir.miraria.library.database.DbBase;
import ir.miraria.samim.parentoffline.AndroidHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import schoolserver.SchoolServer;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {
    /**
     * Compared as exact strings with the screen's texts, so any wording change in the activity
     * must be copied here.
     */
    private static final String REFUSAL = "فعال‌سازی در حال حاضر امکان‌پذیر نیست. لطفاً با مدرسه تماس بگیرید.";
    private static final String NO_SERVER = "ارتباط با سرور برقرار نشد. لطفاً دوباره تلاش کنید.";

    private SchoolServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = AndroidHost.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void refusedActivationShowsMessageAndStoresNothing() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivationActivity.class).putExtra("cause", 1);
        final ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class, intent).setup().get();
        final View root = activity.findViewById(android.R.id.content);
        assertTrue(AndroidHost.texts(root).contains("مدت اعتبار فعال‌سازی برنامه به پایان رسیده است. لطفاً دوباره فعال کنید."));

        List<View> views = new ArrayList<>();
        // Relies on layout order: views 0 and 1 are the two EditTexts, view 2 the activation
        // Button.
        collect(root, views);
        ((EditText) views.get(0)).setText(AndroidHost.USERNAME);
        ((EditText) views.get(1)).setText(AndroidHost.PASSWORD);
        Button button = (Button) views.get(2);
        button.performClick();

        // The message must appear within the 5000 limit given to loopUntil, or the assertion
        // fails.
        assertTrue(AndroidHost.loopUntil(() -> AndroidHost.texts(root).contains(REFUSAL), 5000));
        assertTrue(button.isEnabled());
        assertFalse(activity.isFinishing());
        assertNull(DbBase.UserSetting.select());

        // Stopping the server here makes the second click fail to connect; tearDown stops it again
        // afterwards.
        mServer.stop();
        button.performClick();
        assertTrue(AndroidHost.loopUntil(() -> AndroidHost.texts(root).contains(NO_SERVER), 5000));
        assertNull(DbBase.UserSetting.select());
    }

    /** The EditTexts and the Button below view, in layout order. */
    private static void collect(View view, List<View> views) {
        // Depth-first, parent before children, which fixes the indexes the test uses.
        if (view instanceof EditText || view instanceof Button)
            views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), views);
        }
    }
}
