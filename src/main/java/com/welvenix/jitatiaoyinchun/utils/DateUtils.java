package com.welvenix.jitatiaoyinchun.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** A timestamp, 10 digits of seconds or 13 of milliseconds, as yyyy/MM/dd. */
    public static String timeslashData(String time) {
        long value = Long.parseLong(time);
        if (time.length() == 10) {
            value *= 1000;
        }
        return new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA).format(new Date(value));
    }
}
