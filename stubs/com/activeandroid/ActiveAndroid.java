// Stand-in for ActiveAndroid's com.activeandroid.ActiveAndroid (the real library is not served here).
package com.activeandroid;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the database described by the manifest meta-data: AA_DB_NAME, AA_DB_VERSION and AA_MODELS
 * (comma-separated model class names, one table each).
 */
public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }

        List<Class<? extends Model>> models = new ArrayList<>();
        // AA_MODELS is required here; ActiveAndroid scans the app's classes when it is absent.
        for (String modelName : metaData.getString("AA_MODELS").split(",")) {
            try {
                models.add(Class.forName(modelName.trim(), true, context.getClassLoader())
                        .asSubclass(Model.class));
            } catch (ClassNotFoundException e) {
                throw new RuntimeException("AA_MODELS: class not found: " + modelName, e);
            }
        }

        OpenHelper helper = new OpenHelper(context.getApplicationContext(), metaData.getString("AA_DB_NAME"),
                metaData.getInt("AA_DB_VERSION"), models);
        Cache.setDatabase(helper.getWritableDatabase());
    }

    /**
     * Creates the model tables when the database is created.
     */
    private static final class OpenHelper extends SQLiteOpenHelper {

        private final List<Class<? extends Model>> mModels;

        OpenHelper(Context context, String name, int version, List<Class<? extends Model>> models) {
            super(context, name, null, version);
            mModels = models;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (Class<? extends Model> model : mModels)
                db.execSQL(Cache.createTableSql(model));
        }

        /**
         * Empty here, while ActiveAndroid's helper runs the assets/migrations scripts on upgrade.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
