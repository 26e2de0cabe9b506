/*
 * Formats millisecond timestamps as text. Times before the start of today show only the date, and
 * later ones go through formatDateTime. Each call builds a new SimpleDateFormat, so no formatter
 * is shared between threads.
 */
package com.solranor.dic.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static String formatDate(long millis) {
        return new SimpleDateFormat("yyyy/MM/dd").format(new Date(millis));
    }

    public static String formatDateTime(long millis) {
        return new SimpleDateFormat("").format(new Date(millis));
    }

    /**
     * Formats today's date and parses it back into a timestamp; if parsing throws, the stack trace
     * is printed and 0 is returned.
     */
    public static long getTodayStartMillis() {
        String todayString = formatDate(System.currentTimeMillis());
        SimpleDateFormat dataFormatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long todayStartMillis = 0;
        try {
            todayStartMillis = dataFormatter.parse(todayString + "").getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return todayStartMillis;
    }

    public static String formatRelativeTime(long millis) {
        long todayStartMillis = getTodayStartMillis();
        // The day start is computed at call time; if it comes back as 0, every non-negative millis
        // takes the formatDateTime branch.
        return (millis < todayStartMillis) ? formatDate(millis) : formatDateTime(millis);
    }

}
