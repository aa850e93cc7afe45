// Stand-in for ActiveAndroid's com.activeandroid.Model (the real library is not served here).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.query.Select;

import java.lang.reflect.Field;

/**
 * A row of the table named by the subclass's @Table. The key column is "Id"; the other columns
 * are the @Column fields of the class and its superclasses.
 */
public abstract class Model {

    private Long mId;

    /**
     * The row id, or null before the first save.
     */
    public final Long getId() {
        return mId;
    }

    /**
     * Inserts the row when it has no id yet, else updates the row with this id. Returns the id.
     */
    public final Long save() {
        SQLiteDatabase db = Cache.openDatabase();
        String table = Cache.getTableName(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : Cache.getColumnFields(getClass()))
                Cache.put(values, Cache.getColumnName(field), Cache.toStored(field.get(this)));
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        // A failed insert throws SQLException here, while ActiveAndroid's save calls insert and
        // keeps the returned -1 as the id.
        if (mId == null)
            mId = db.insertOrThrow(table, null, values);
        else
            db.update(table, values, "Id=?", new String[]{mId.toString()});
        return mId;
    }

    /**
     * The row with this id, or null.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        return new Select().from(type).where("Id=?", id).executeSingle();
    }

    final void loadFromCursor(Cursor cursor) throws IllegalAccessException {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("Id"));
        for (Field field : Cache.getColumnFields(getClass())) {
            int index = cursor.getColumnIndex(Cache.getColumnName(field));
            if (index < 0)
                continue;
            Object value = Cache.read(cursor, index, field.getType());
            if (value == null && field.getType().isPrimitive())
                continue;
            field.set(this, value);
        }
    }
}
