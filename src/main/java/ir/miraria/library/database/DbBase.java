/*
 * Static helpers over ActiveAndroid queries; UserSetting keeps the userSetting table to at most
 * one row.
 */
package ir.miraria.library.database;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import ir.miraria.library.database.model.UserSettingModel;

/**
 * Base of the application's database access; holds the library's own tables.
 */
public abstract class DbBase {

    public static final class UserSetting {

        /**
         * The stored user setting, or null when there is none.
         */
        public static UserSettingModel select() {
            // executeSingle returns the first row the query finds, or null when the table is
            // empty.
            return new Select().from(UserSettingModel.class).executeSingle();
        }

        /**
         * Replaces the stored user setting with the given one.
         */
        public static void save(UserSettingModel userSetting) {
            // Deleting every row before saving keeps a single row, so select always finds this
            // one.
            new Delete().from(UserSettingModel.class).execute();
            userSetting.save();
        }
    }
}
