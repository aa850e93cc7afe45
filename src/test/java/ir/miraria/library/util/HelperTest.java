/*
 * Checks two Helper rules: a missing or stale refresh time calls for an auto refresh, and today's
 * number in a week that starts on Saturday.
 */
package ir.miraria.library.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ir.miraria.library.application.AppConfig;

import org.junit.Test;

import java.time.LocalDate;
import java.util.Date;

public class HelperTest {

    @Test
    public void autoRefreshIsNeededWithoutARefreshOrAfterTheInterval() {
        // AUTO_REFRESH_INTERVAL is a mutable static shared by every test in the JVM, so it is
        // saved here and restored in finally even when an assertion fails.
        int saved = AppConfig.AUTO_REFRESH_INTERVAL;
        AppConfig.AUTO_REFRESH_INTERVAL = 30;
        try {
            long minute = 60 * 1000L;
            long now = System.currentTimeMillis();
            assertTrue(Helper.isNeedAutoRefreshTime(null));
            // With the interval set to 30 minutes, a refresh 29 minutes ago is still fresh and one
            // 31 minutes ago is due; the one-minute margins keep the check stable against the few
            // milliseconds the calls take.
            assertFalse(Helper.isNeedAutoRefreshTime(new Date(now - 29 * minute)));
            assertTrue(Helper.isNeedAutoRefreshTime(new Date(now - 31 * minute)));
        } finally {
            AppConfig.AUTO_REFRESH_INTERVAL = saved;
        }
    }

    @Test
    public void todayCountsFromSaturday() {
        // java.time counts Monday 1 ... Sunday 7; the app's week is Saturday 0 ... Friday 6.
        int before = (LocalDate.now().getDayOfWeek().getValue() + 1) % 7;
        int today = Helper.getTodayDayOfWeek();
        int after = (LocalDate.now().getDayOfWeek().getValue() + 1) % 7;
        // Read on both sides of the call, in case midnight falls between.
        assertTrue(today == before || today == after);
    }
}
