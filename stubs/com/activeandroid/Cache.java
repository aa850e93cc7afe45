// Stand-in for ActiveAndroid's com.activeandroid.Cache (the real library is not served here).
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the open database and each model class's table name and column fields, and converts
 * values between fields and SQLite.
 */
public final class Cache {

    private static SQLiteDatabase sDatabase;
    private static final Map<Class<?>, List<Field>> sColumns = new HashMap<>();

    private Cache() {
    }

    /**
     * The database opened by ActiveAndroid.initialize.
     */
    public static SQLiteDatabase openDatabase() {
        return sDatabase;
    }

    static void setDatabase(SQLiteDatabase database) {
        sDatabase = database;
    }

    /**
     * The @Table name of the class, or its simple name when it has none.
     */
    public static String getTableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name() : type.getSimpleName();
    }

    /**
     * The @Column fields of the class and its superclasses, superclass fields first.
     */
    static synchronized List<Field> getColumnFields(Class<?> type) {
        List<Field> fields = sColumns.get(type);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
                List<Field> own = new ArrayList<>();
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Column.class)) {
                        field.setAccessible(true);
                        own.add(field);
                    }
                }
                fields.addAll(0, own);
            }
            sColumns.put(type, fields);
        }
        return fields;
    }

    static String getColumnName(Field field) {
        return field.getAnnotation(Column.class).name();
    }

    static String createTableSql(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                .append(getTableName(type)).append("\" (Id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : getColumnFields(type)) {
            Class<?> t = field.getType();
            String sqlType = (t == String.class || t == UUID.class) ? "TEXT"
                    : (t == float.class || t == Float.class) ? "REAL"
                    : "INTEGER";
            sql.append(", \"").append(getColumnName(field)).append("\" ").append(sqlType);
        }
        return sql.append(')').toString();
    }

    /**
     * A value as it is stored: Date as millis, UUID as its string, boolean as 1/0.
     */
    static Object toStored(Object value) {
        if (value instanceof Date)
            return ((Date) value).getTime();
        if (value instanceof UUID)
            return value.toString();
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        return value;
    }

    /**
     * A query argument in the text form that rawQuery binds.
     */
    public static String toArgument(Object value) {
        Object stored = toStored(value);
        return stored == null ? null : stored.toString();
    }

    static void put(ContentValues values, String column, Object stored) {
        if (stored == null)
            values.putNull(column);
        else if (stored instanceof String)
            values.put(column, (String) stored);
        else if (stored instanceof Integer)
            values.put(column, (Integer) stored);
        else if (stored instanceof Long)
            values.put(column, (Long) stored);
        else if (stored instanceof Float)
            values.put(column, (Float) stored);
        else
            throw new IllegalArgumentException("Unsupported column type: " + stored.getClass());
    }

    static Object read(Cursor cursor, int index, Class<?> t) {
        if (cursor.isNull(index))
            return null;
        if (t == String.class)
            return cursor.getString(index);
        if (t == int.class || t == Integer.class)
            return cursor.getInt(index);
        if (t == long.class || t == Long.class)
            return cursor.getLong(index);
        if (t == float.class || t == Float.class)
            return cursor.getFloat(index);
        if (t == boolean.class || t == Boolean.class)
            return cursor.getInt(index) != 0;
        if (t == Date.class)
            return new Date(cursor.getLong(index));
        if (t == UUID.class)
            return UUID.fromString(cursor.getString(index));
        throw new IllegalArgumentException("Unsupported column type: " + t);
    }

    /**
     * Runs a SELECT over the type's table and turns each row into a model.
     */
    public static <T extends Model> List<T> query(Class<T> type, String sql, String[] args) {
        List<T> rows = new ArrayList<>();
        Cursor cursor = openDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                // A new model is built for every row here. ActiveAndroid's own row loading first
                // reuses a model already cached under its type and Id, so reading the same row
                // again gives the same instance there.
                T model = type.getConstructor().newInstance();
                model.loadFromCursor(cursor);
                rows.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
        return rows;
    }
}
