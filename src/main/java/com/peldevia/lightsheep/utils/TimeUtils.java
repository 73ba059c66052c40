package com.peldevia.lightsheep.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {
    public static final String DEFAULT_SDF2 = "yyyy-MM-dd HH:mm:ss";
    public static final String DEFAULT_SDF5 = "HH:mm";

    /**
     * Epoch milliseconds of the text read with the given pattern, or -1 when it cannot be parsed.
     */
    public static long string2Milliseconds(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }
}
