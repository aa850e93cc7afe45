/*
 * Starts SamimService each time this receiver gets a broadcast.
 */
package ir.miraria.samim.parentoffline.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ir.miraria.samim.parentoffline.service.SamimService;

public class BootReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Runs for any delivered intent, because the intent's action is not checked.
        SamimService.start(context);
    }
}
