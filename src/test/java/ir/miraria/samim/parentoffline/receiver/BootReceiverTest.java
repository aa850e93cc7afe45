/*
 * Checks that a BOOT_COMPLETED broadcast makes the app start SamimService, by reading the service
 * start Robolectric records after the main looper delivers the broadcast.
 */
package ir.miraria.samim.parentoffline.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import ir.miraria.samim.parentoffline.service.SamimService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootCompletedStartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        // The application started the service at its own start; only the boot's start counts.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Robolectric delivers the broadcast on the main looper, so the looper must be idled
        // before the start is recorded.
        shadowOf(Looper.getMainLooper()).idle();

        // getNextStartedService returns the earliest start not yet taken. Clearing the list above
        // makes that the boot's start.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SamimService.class.getName(), started.getComponent().getClassName());
    }
}
