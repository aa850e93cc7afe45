// Stand-in for ActiveAndroid's com.activeandroid.annotation.Column (the real library is not served here).
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model field as stored, in the column of the given name.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
    /**
     * Required in this stub, while ActiveAndroid gives name an empty default.
     */
    String name();
}
