/*
 * Static settings shared by the library's screens and its network service. There are also two
 * helpers: the photo display options for the image loader, and the installed version name read
 * through App.sInstance.
 */
package ir.miraria.library.application;

import android.content.pm.PackageManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Settings of the library. The application assigns them in its constructor.
 */
public class AppConfig {

    public static boolean DEBUG = false;
    public static String LOG_TAG = "App";

    /**
     * Activation (licence) web service, e.g. "http://host:port/api".
     */
    public static String NETWORK_HOST_WS;
    /**
     * School server, e.g. "http://host:port/".
     */
    public static String NETWORK_HOST_SR;
    /**
     * Web site the app update is downloaded from.
     */
    public static String NETWORK_HOST_WEB;
    /**
     * Fetched with a GET at the start of each connection attempt; only a 200 status matters, and
     * the body is ignored.
     */
    public static String NETWORK_HOST_PING;
    public static String NETWORK_Samim_HUB;

    /**
     * Milliseconds.
     */
    public static int NETWORK_HOST_TRY_CONNECT_DURATION;
    /**
     * Milliseconds.
     */
    public static int NETWORK_HOST_TRY_CONNECT_EMERGENCY_DURATION;
    /**
     * Minutes between automatic refreshes of a screen.
     */
    public static int AUTO_REFRESH_INTERVAL;

    /**
     * Image options for photos: cached in memory and on disk, with a placeholder while loading,
     * for an empty address and on failure.
     */
    public static DisplayImageOptions createDisplayImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(android.R.drawable.ic_menu_gallery)
                .showImageForEmptyUri(android.R.drawable.ic_menu_gallery)
                .showImageOnFail(android.R.drawable.ic_menu_gallery)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    /**
     * The versionName of the application's package, or "" when it can't be read.
     */
    public static String getAppVersion() {
        // Needs App.onCreate to have run, since sInstance is null before it.
        App app = App.sInstance;
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The empty version is then sent as is in activation and connect requests.
            return "";
        }
    }
}
