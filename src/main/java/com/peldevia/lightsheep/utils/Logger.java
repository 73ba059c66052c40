/*
 * Wraps android.util.Log with one global threshold: a call logs only when its level constant
 * exceeds LOGLEVEL.
 */
package com.peldevia.lightsheep.utils;

import android.util.Log;

/**
 * 定义log的utile
 * 
 */
public class Logger {

	/* LOGLEVEL: 设置log等级用于控制 显示哪几个等级的log */
	public static int LOGLEVEL = 0;

	/** verbose的log，最低的log等级 */
	private static final int VERBOSE = 0x00000001;

	/** debug的log */
	private static final int DEBUG = 0x0000002;

	/** info的log */
	private static final int INFO = 0x0000003;

	/** warn的log */
	private static final int WARN = 0x0000004;

	/** error的log，最高的log等级 */
	private static final int ERROR = 0x0000005;

	/**
	 * With LOGLEVEL at 0 every level prints; at 3 only WARN (4) and ERROR (5) pass, and 5 or more
	 * silences all.
	 */
	public static void v(String tag, String text) {
		if (VERBOSE > LOGLEVEL)
			Log.v(tag, text);
	}
	public static void d(String tag, String text) {
		if (DEBUG > LOGLEVEL)
			Log.d(tag, text);
	}

	public static void i(String tag, String text) {
		if (INFO > LOGLEVEL)
			Log.i(tag, text);
	}

	public static void w(String tag, String text) {
		if (WARN > LOGLEVEL)
			Log.w(tag, text);
	}

	public static void e(String tag, String text) {
		if (ERROR > LOGLEVEL)
			Log.e(tag, text);
	}

}
