/*
 * Test host for the app under Robolectric. The expected order of calls is: activate and
 * startServer before launchMain; then loop or loopUntil while the app works; then texts and
 * screenshot to read the result; and stopService in teardown. sService is the one piece of state
 * kept between calls. startService stores it and stopService clears it. loop advances the main
 * looper and the wall clock together, so work on other threads, such as network calls to the stub
 * server, can finish between looper steps.
 */
package ir.miraria.samim.parentoffline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ir.miraria.library.database.DbBase;
import ir.miraria.library.database.model.UserSettingModel;
import ir.miraria.library.receiver.SamimAction;
import ir.miraria.samim.parentoffline.activity.MainActivity;
import ir.miraria.samim.parentoffline.service.SamimService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import schoolserver.SchoolServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Plays Android's part around the app in Robolectric: it creates SamimService when the app has
 * started it and lets the screens bind to it, runs the main looper in real time, and stores the
 * user setting that a successful activation leaves (the parent of the school server's sample data).
 */
public final class AndroidHost {
    /**
     * Credentials used by the no-argument activate and by the tests that pass the username and
     * password explicitly.
     */
    public static final String USERNAME = "parent";
    public static final String PASSWORD = "1234";

    /**
     * Controller of the service created by the last startService call. Each call replaces it, and
     * stopService destroys and clears it.
     */
    private static ServiceController<SamimService> sService;

    private AndroidHost() {
    }

    /**
     * Stores the setting and broadcasts ACTIVATION_SUCCESSFUL, as ActivationActivity does.
     */
    public static void activate(String username, String password, Date expireDate) {
        UserSettingModel setting = new UserSettingModel();
        setting.username = username;
        setting.password = password;
        setting.expireDate = expireDate;
        // The setting is saved before the broadcast, so any receiver that reacts to
        // ACTIVATION_SUCCESSFUL finds it already stored.
        DbBase.UserSetting.save(setting);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SamimAction.ACTIVATION_SUCCESSFUL));
        // The broadcast is delivered through the main looper, so looping briefly lets receivers
        // run before this method returns.
        loop(50);
    }

    public static void activate() {
        // The long literal keeps the product in long arithmetic: 365 × 24 × 3600 × 1000 =
        // 31,536,000,000, which is beyond int's maximum of 2,147,483,647. The result is an expiry
        // about one year ahead.
        activate(USERNAME, PASSWORD, new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
    }

    /**
     * Creates the service the app started and registers its binder for bindService.
     */
    public static SamimService startService() {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is taken from the shadow's queue of started services, so this must run after
        // the app has called startService.
        Intent started = shadowOf(app).getNextStartedService();
        // The service is created and then given one start command, with flags 0 and start id 1, as
        // Android would deliver it.
        sService = Robolectric.buildService(SamimService.class, started).create().startCommand(0, 1);
        // Registering the binder returned by this instance's onBind means a bindService from any
        // screen connects to this same service object.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, SamimService.class), sService.get().onBind(started));
        return sService.get();
    }

    /**
     * Android's start of the app: the service it asked for created, then MainActivity launched.
     */
    public static MainActivity launchMain() {
        // The service must be registered before setup, because setup runs the activity's
        // lifecycle, and the activity binds to the service there.
        startService();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void stopService() {
        // A second call, or a call with no service started, finds sService null and only keeps it
        // null.
        if (sService != null)
            sService.destroy();
        sService = null;
    }

    /**
     * Starts the school server's replacement with its sample data where samim.server points.
     */
    public static SchoolServer startServer() throws IOException {
        // The port comes from the samim.server system property, so that property must be set. The
        // data file path is relative to the working directory.
        return new SchoolServer(new File("stubs/schoolserver/sample-data.json"),
                URI.create(System.getProperty("samim.server")).getPort());
    }

    /**
     * Runs the main looper for about ms of both real and looper time.
     */
    public static void loop(long ms) {
        // This is a do-while, so even ms ≤ 0 runs one 20 ms step. For example, loop(50) runs steps
        // at roughly 0, 20 and 40 ms, which is about 60 ms in total.
        long end = System.currentTimeMillis() + ms;
        do {
            // Advancing looper time and then sleeping for the same 20 ms keeps the looper clock
            // and the real clock close. Replies from background threads can then be posted and
            // handled in the next step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // If the sleep is interrupted, the loop ends early instead of running to the
                // deadline.
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Loops until the condition holds, for at most timeoutMs; returns whether it held.
     */
    public static boolean loopUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before any looping, so a condition that already holds returns
        // true at once. Each failed check waits loop(40), which is two 20 ms steps.
        while (!condition.call()) {
            // The deadline is tested only after a failed check, so the condition is always
            // evaluated at least once, even when timeoutMs is zero.
            if (System.currentTimeMillis() > end)
                return false;
            loop(40);
        }
        return true;
    }

    /**
     * Draws the activity's window into a PNG file. Robolectric runs view animations apart from
     * drawing, so a finished fill-after animation (the splash's fade) is dropped first, as Android
     * would draw it fully transparent.
     */
    public static void screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        clearEndedAnimations(root);
        // The bitmap takes the decor view's laid-out size, so the activity must have been set up
        // and laid out first.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the whole view tree depth first, clearing only animations that have ended. Running
     * animations are left alone.
     */
    private static void clearEndedAnimations(View view) {
        if (view.getAnimation() != null && view.getAnimation().hasEnded())
            view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                clearEndedAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    /**
     * The texts of the shown TextViews below root, in layout order.
     */
    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with its whole subtree, so texts in
        // hidden or gone containers are never collected.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Any TextView subclass, such as a Button, is included. Empty texts are left out so that
        // blank labels do not pad the list.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        // Children are visited in index order after their parent, which gives the layout order the
        // texts method promises.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
