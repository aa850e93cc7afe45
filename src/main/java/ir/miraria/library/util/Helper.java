/*
 * Stateless static helpers for pixel sizes, weekday numbering and the auto-refresh check, plus one
 * process-wide counter.
 */
package ir.miraria.library.util;

import android.content.Context;

import ir.miraria.library.application.AppConfig;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Small static helpers.
 */
public class Helper {

    /**
     * Seeded from the clock in seconds; the modulo keeps the seed under 1,000,000,000, below
     * Integer.MAX_VALUE, so the cast to int stays positive.
     */
    private static final AtomicInteger sUniqueNumber =
            new AtomicInteger((int) ((System.currentTimeMillis() / 1000) % 1000000000L));

    /**
     * A number not returned before in this process, e.g. for PendingIntent request codes.
     */
    public static int generateUniqueNumber() {
        return sUniqueNumber.incrementAndGet();
    }

    /**
     * Converts dp to pixels for the context's screen, rounded.
     */
    public static int getDpi(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Today's day in a week that starts on Saturday: 0 Saturday, 1 Sunday ... 6 Friday.
     */
    public static int getTodayDayOfWeek() {
        // Saturday 7 % 7 gives 0, Sunday 1 gives 1, Friday 6 gives 6.
        int dayOfWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar counts 1 Sunday ... 7 Saturday.
        return dayOfWeek % 7;
    }

    /**
     * True when there was no refresh yet, or AppConfig.AUTO_REFRESH_INTERVAL minutes have passed
     * since the last one.
     */
    public static boolean isNeedAutoRefreshTime(Date lastRefresh) {
        if (lastRefresh == null)
            return true;

        // The 60L makes the product long, so it cannot overflow int; an interval of 30 gives
        // 1,800,000 ms. Reaching it exactly counts as due, and a lastRefresh in the future gives
        // false.
        long interval = AppConfig.AUTO_REFRESH_INTERVAL * 60L * 1000L;
        return DateUtil.now().getTime() - lastRefresh.getTime() >= interval;
    }
}
