/*
 * Reads the clock in one place; Helper's refresh check asks it for now.
 */
package ir.miraria.library.util;

import java.util.Date;

/**
 * Date helpers.
 */
public class DateUtil {

    /**
     * The current date and time.
     */
    public static Date now() {
        return new Date();
    }
}
