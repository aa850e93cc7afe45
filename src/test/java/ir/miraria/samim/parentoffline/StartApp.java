/*
 * Runs the whole app once as a device start would, at a fixed 360×640 dp screen with native
 * graphics, so that screenshots are real renderings. The single test drives AndroidHost in its
 * usual order, then hands each activity to show. The teardown destroys the service so that later
 * test classes start without it.
 */
package ir.miraria.samim.parentoffline;

import android.app.Activity;
import android.content.Intent;
import android.view.View;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The app's start (README): Robolectric creates AppSamim from the manifest, the host starts the
 * service the app asked for, MainActivity is launched and the main looper runs for
 * -Dsamim.run.seconds (8 by default); then it prints the texts on the screen and saves
 * target/screen-main.png. When the main screen opened another screen, that screen is launched and
 * shown the same way. The app starts as installed; -Dsamim.activated=true first stores the user
 * setting that a successful activation leaves.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Only the exact string "true" activates; any other value, or no property, leaves the app
        // as freshly installed.
        if ("true".equals(System.getProperty("samim.activated")))
            AndroidHost.activate();
        Activity activity = AndroidHost.launchMain();
        // The property is read as whole seconds: the default "8" gives loop(8000). A value that is
        // not a number makes parseLong throw before anything is shown.
        AndroidHost.loop(Long.parseLong(System.getProperty("samim.run.seconds", "8")) * 1000);
        show(activity, "main");

        // Only the first activity the main screen started is followed, because this call returns
        // one intent from the shadow's queue.
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            System.out.println("== opened: " + next.getComponent().getShortClassName() + " " + next.getExtras());
            // The screen class is loaded by the name in the intent's component. asSubclass throws
            // if that class is not an Activity.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The screen is built with the same intent, so it receives the extras the main screen
            // passed.
            Activity opened = Robolectric.buildActivity(screen, next).setup().get();
            AndroidHost.loop(500);
            // The file name comes from the class name, for example LessonChartActivity becomes
            // "lessonchart" and target/screen-lessonchart.png.
            show(opened, screen.getSimpleName().replace("Activity", "").toLowerCase());
        }
    }

    /** Prints the texts on the activity's screen and saves its screenshot as target/screen-name.png. */
    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen: " + activity.getClass().getSimpleName());
        for (String text : AndroidHost.texts(root))
            System.out.println("  " + text);

        // FileOutputStream does not create directories, so target must already exist when the
        // screenshot is written.
        File file = new File("target/screen-" + name + ".png");
        AndroidHost.screenshot(activity, file);
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    @After
    public void tearDown() {
        AndroidHost.stopService();
    }
}
