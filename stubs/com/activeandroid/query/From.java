// Stand-in for ActiveAndroid's com.activeandroid.query.From (the real library is not served here).
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The table part of a Select or Delete, with its conditions and order. Every argument is bound as
 * a parameter, converted the way the value would be stored.
 */
public class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final List<String> mClauses = new ArrayList<>();
    private final List<String> mArgs = new ArrayList<>();
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /**
     * Adds a condition; several calls are joined with AND.
     */
    public From where(String clause, Object... args) {
        mClauses.add("(" + clause + ")");
        if (args != null) {
            for (Object arg : args) {
                mArgs.add(Cache.toArgument(arg));
            }
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /**
     * A Select returns the matching rows; a Delete deletes them and returns an empty list.
     */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        if (mDelete) {
            Cache.openDatabase().delete(Cache.getTableName(mType), whereClause(), args());
            // A Delete returns an empty list here, while ActiveAndroid's execute returns null for
            // a Delete.
            return Collections.emptyList();
        }
        return (List<T>) Cache.query(mType, selectSql(false), args());
    }

    /**
     * The first matching row of a Select, or null.
     */
    public <T extends Model> T executeSingle() {
        // On a Delete this still runs a select and deletes nothing, unlike ActiveAndroid, which
        // deletes the first matching row.
        @SuppressWarnings("unchecked")
        List<T> rows = (List<T>) Cache.query(mType, selectSql(true), args());
        return rows.isEmpty() ? null : rows.get(0);
    }

    private String whereClause() {
        return mClauses.isEmpty() ? null : String.join(" AND ", mClauses);
    }

    private String[] args() {
        return mArgs.toArray(new String[0]);
    }

    private String selectSql(boolean single) {
        StringBuilder sql = new StringBuilder("SELECT * FROM \"")
                .append(Cache.getTableName(mType)).append('"');
        if (!mClauses.isEmpty())
            sql.append(" WHERE ").append(whereClause());
        if (mOrderBy != null)
            sql.append(" ORDER BY ").append(mOrderBy);
        if (single)
            sql.append(" LIMIT 1");
        return sql.toString();
    }
}
