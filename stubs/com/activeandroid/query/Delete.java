// Stand-in for ActiveAndroid's com.activeandroid.query.Delete (the real library is not served here).
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Start of a query that deletes rows: new Delete().from(X.class).where(..).execute().
 */
public class Delete {

    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
