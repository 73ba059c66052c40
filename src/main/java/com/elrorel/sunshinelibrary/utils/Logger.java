/*
 * Filters Android Log output by one global threshold: each method writes only when its fixed level
 * constant is greater than LOGLEVEL, so raising LOGLEVEL silences the lower levels first.
 */
package com.elrorel.sunshinelibrary.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class Logger {
    private static final int VERBOSE = 0x1;
    private static final int DEBUG = 0x2;
    private static final int INFO = 0x3;
    private static final int WARN = 0x4;
    private static final int ERROR = 0x5;
    /**
     * Worked example: at 0 all five levels print, at 3 only w (4) and e (5) print, and at 5 or
     * above nothing prints.
     */
    public static int LOGLEVEL = 0;

    public static void v(String tag, String msg) {
        if (VERBOSE > LOGLEVEL) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG > LOGLEVEL) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (INFO > LOGLEVEL) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (WARN > LOGLEVEL) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (ERROR > LOGLEVEL) {
            Log.e(tag, msg);
        }
    }
}
