// Stand-in for ActiveAndroid's com.activeandroid.query.Select (the real library is not served here).
package com.activeandroid.query;

import com.activeandroid.Model;

/**
 * Start of a query that reads rows as models: new Select().from(X.class).where(..).execute().
 */
public class Select {

    public From from(Class<? extends Model> type) {
        return new From(type, false);
    }
}
