/*
 * In onCreate, records itself in sInstance and optionally redirects the network hosts to a server
 * named by a system property. It then starts ActiveAndroid, the universal image loader and the
 * Calligraphy default font, and finally loads the stored user setting. The order matters: the
 * hosts are rewritten after the application's constructor has assigned them, and the database is
 * initialised before loadUserSetting queries it. isUserSetting and isExpired read only the cached
 * mUserSetting, so they reflect the database as of the last loadUserSetting call.
 */
package ir.miraria.library.application;

import android.app.Activity;
import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import ir.miraria.library.database.DbBase;
import ir.miraria.library.database.model.UserSettingModel;
import ir.miraria.library.util.DateUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/**
 * Base application of the library: sets up the database, the image loader and the default font,
 * and keeps the stored user setting (the activation) at hand.
 */
public class App extends Application {

    /**
     * The instance Android created; set in onCreate.
     */
    static App sInstance;

    /**
     * The stored user setting, or null when none is stored. Subclasses refresh it on activation
     * broadcasts.
     */
    protected UserSettingModel mUserSetting;

    /**
     * The cast holds only when the manifest names App or a subclass as the application.
     */
    public static App getInstance(Activity activity) {
        return (App) activity.getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, because AppConfig.getAppVersion reads sInstance and fails while it is null.
        sInstance = this;

        applyServerSetting();

        ActiveAndroid.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // The font attribute is left at the Builder's default, calligraphy's own R.attr.fontPath.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/iran_regular.ttf")
                .build());

        loadUserSetting();
    }

    /**
     * When the system property "samim.server" is set (e.g. "http://127.0.0.1:9095/"), points the
     * network hosts at it: the origin of each address is replaced and its path kept. Without it
     * the written addresses stay.
     */
    private static void applyServerSetting() {
        String server = System.getProperty("samim.server");
        if (server == null || server.trim().length() == 0)
            return;

        server = server.trim();
        while (server.endsWith("/"))
            server = server.substring(0, server.length() - 1);

        AppConfig.NETWORK_HOST_SR = replaceOrigin(AppConfig.NETWORK_HOST_SR, server);
        AppConfig.NETWORK_HOST_WEB = replaceOrigin(AppConfig.NETWORK_HOST_WEB, server);
        AppConfig.NETWORK_HOST_WS = replaceOrigin(AppConfig.NETWORK_HOST_WS, server);
        AppConfig.NETWORK_HOST_PING = replaceOrigin(AppConfig.NETWORK_HOST_PING, server);
    }

    /**
     * "http://a:1/api" with origin "http://b:2" gives "http://b:2/api".
     */
    private static String replaceOrigin(String address, String origin) {
        int schemeEnd = address.indexOf("://");
        int pathStart = schemeEnd < 0 ? -1 : address.indexOf('/', schemeEnd + 3);
        String path = pathStart < 0 ? "/" : address.substring(pathStart);
        return origin + path;
    }

    public void loadUserSetting() {
        mUserSetting = DbBase.UserSetting.select();
    }

    public boolean isUserSetting() {
        return mUserSetting != null;
    }

    /**
     * True when there is no user setting, or it is marked expired, or its expiry date has passed.
     */
    public boolean isExpired() {
        // Short-circuit order checks null first, so the later fields are read only from an
        // existing row.
        return mUserSetting == null
                || mUserSetting.expired
                || mUserSetting.expireDate == null
                || mUserSetting.expireDate.before(DateUtil.now());
    }
}
