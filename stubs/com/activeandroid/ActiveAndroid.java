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
 * Opens the database described by the manifest meta-data: AA_DB_NAME (default "Application.db"),
 * AA_DB_VERSION (default 1) and AA_MODELS (comma-separated model class names, one table each).
 */
public final class ActiveAndroid {

    private static OpenHelper sHelper;

    private ActiveAndroid() {
    }

    @SuppressWarnings("deprecation") // Bundle.get: the version may be an int or a String
    public static synchronized void initialize(Context context) {
        Bundle metaData;
        try {
            metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        if (metaData == null)
            metaData = new Bundle();

        String name = metaData.getString("AA_DB_NAME", "Application.db");
        Object version = metaData.get("AA_DB_VERSION");
        List<Class<? extends Model>> models = new ArrayList<>();
        String modelNames = metaData.getString("AA_MODELS");
        if (modelNames != null) {
            for (String modelName : modelNames.split(",")) {
                if (modelName.trim().isEmpty())
                    continue;
                try {
                    models.add(Class.forName(modelName.trim(), true, context.getClassLoader())
                            .asSubclass(Model.class));
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException("AA_MODELS: class not found: " + modelName, e);
                }
            }
        }

        if (sHelper != null)
            sHelper.close();
        sHelper = new OpenHelper(context.getApplicationContext(), name,
                version == null ? 1 : Integer.parseInt(version.toString().trim()), models);
        Cache.setDatabase(sHelper.getWritableDatabase());
    }

    /**
     * Creates the missing model tables on create, upgrade and every open.
     */
    private static final class OpenHelper extends SQLiteOpenHelper {

        private final List<Class<? extends Model>> mModels;

        OpenHelper(Context context, String name, int version, List<Class<? extends Model>> models) {
            super(context, name, null, version);
            mModels = models;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            createTables(db);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            createTables(db);
        }

        private void createTables(SQLiteDatabase db) {
            for (Class<? extends Model> model : mModels)
                db.execSQL(Cache.createTableSql(model));
        }
    }
}
