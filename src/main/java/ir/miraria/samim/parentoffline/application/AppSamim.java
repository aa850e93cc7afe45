/*
 * Sets up this app's shared library settings and keeps the in-memory user setting in step with
 * activation broadcasts. The constructor fills AppConfig before any component starts. onCreate
 * then assigns this app's activation action names, runs the base setup, starts SamimService and
 * registers a receiver for the expired and successful actions. The receiver reloads the inherited
 * mUserSetting from DbBase on success and flags it expired on expiry.
 */
package ir.miraria.samim.parentoffline.application;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import ir.miraria.library.application.App;
import ir.miraria.library.application.AppConfig;
import ir.miraria.library.database.DbBase;
import ir.miraria.library.receiver.SamimAction;
import ir.miraria.samim.parentoffline.service.SamimService;

public class AppSamim extends App {

    /**
     * Listens only for the two actions added to the filter in onCreate. Any other action,
     * including ACTIVATION_NULL, matches neither branch and leaves mUserSetting unchanged.
     */
    BroadcastReceiver mActivationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConfig.DEBUG)
                Log.i(AppConfig.LOG_TAG, "App Take BroadcastReceiver: " + intent.getAction());

            if (intent.getAction().equalsIgnoreCase(SamimAction.ACTIVATION_SUCCESSFUL)) {
                mUserSetting = DbBase.UserSetting.select();
            } else if (intent.getAction().equalsIgnoreCase(SamimAction.ACTIVATION_EXPIRED)) {
                // An expiry can arrive before any success has loaded the setting, so the setting
                // is read here first. The null check below covers a select() that finds nothing,
                // and in that case nothing is flagged.
                if (mUserSetting == null)
                    mUserSetting = DbBase.UserSetting.select();

                // Only the object in memory is marked; nothing here writes the expired flag back
                // to the database.
                if (mUserSetting != null)
                    mUserSetting.expired = true;
            }
        }
    };

    /**
     * Runs when the process creates the Application, before onCreate, so these values are in place
     * for every later reader of AppConfig.
     */
    public AppSamim() {
        AppConfig.LOG_TAG = "Samim-Parent-Offline";
        AppConfig.DEBUG = false;

        AppConfig.NETWORK_HOST_WS = "http://host.example:9095/api";
        AppConfig.NETWORK_HOST_SR = "http://host.example:9095/";
        AppConfig.NETWORK_HOST_WEB = "http://host.example:9095/";

        AppConfig.NETWORK_Samim_HUB = "SamimHub";
        AppConfig.NETWORK_HOST_TRY_CONNECT_DURATION = 3000;
        // Derived from NETWORK_HOST_SR, so this assignment must stay after it.
        AppConfig.NETWORK_HOST_PING = AppConfig.NETWORK_HOST_SR + "TestConnection/Ping.html";
        // 10 * 1000 = 10000, against 3000 for the normal try-connect duration.
        AppConfig.NETWORK_HOST_TRY_CONNECT_EMERGENCY_DURATION = 10 * 1000;

        // 24 * 60 = 1440.
        AppConfig.AUTO_REFRESH_INTERVAL = 24 * 60;
    }

    @Override
    public void onCreate() {
        // The action names are set before super.onCreate() and before the filter below reads them,
        // so the filter registers this app's names.
        SamimAction.ACTIVATION_EXPIRED = "ir.miraria.samim.parentoffline.activation.expired";
        SamimAction.ACTIVATION_SUCCESSFUL = "ir.miraria.samim.parentoffline.activation.successful";
        SamimAction.ACTIVATION_NULL = "ir.miraria.samim.parentoffline.activation.null";

        super.onCreate();
        SamimService.start(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SamimAction.ACTIVATION_EXPIRED);
        intentFilter.addAction(SamimAction.ACTIVATION_SUCCESSFUL);
        // Registered on the application context, so it receives broadcasts for as long as the
        // process lives; onTerminate undoes the registration.
        registerReceiver(mActivationReceiver, intentFilter);
    }

    /**
     * Casts the activity's Application object and throws ClassCastException if the app runs under
     * a different application class.
     */
    public static AppSamim getInstance(Activity activity) {
        return (AppSamim) activity.getApplication();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(mActivationReceiver);
    }
}
