/*
 * Wraps android.util.Log with a fixed tag and two thresholds: a per-instance level and a static
 * global level shared by all instances. A message is written only when its level is at or above
 * both thresholds; otherwise the call returns 0 without logging. The vable to eable checks let
 * callers skip building costly messages.
 */
package com.galsario.remote.utils;

import android.util.Log;

public class StLogger {
	/**
	 * A larger value is more severe; ALL passes everything, and NO, which is above ERROR,
	 * suppresses every message.
	 */
	public static final int LOG_LEVEL_ALL = 1;
	public static final int LOG_LEVEL_VERBOSE = 2;
	public static final int LOG_LEVEL_DEBUG = 3;
	public static final int LOG_LEVEL_INFO = 4;
	public static final int LOG_LEVEL_WARN = 5;
	public static final int LOG_LEVEL_ERROR = 6;
	public static final int LOG_LEVEL_NO= 7;
	
	/**
	 * It starts at ALL, so only each instance's own level filters output until setGlobalLogLevel
	 * is called.
	 */
	private static int sGlobalLogLevel = LOG_LEVEL_ALL;
	
	private final String mTag;
	private final int mLocalLogLevel;
	
	private StLogger(String tag, int logLevel) {
		mTag = tag;
		mLocalLogLevel = logLevel;
	}
	
	public static StLogger instance(String tag, int logLevel) {
		return new StLogger(tag, logLevel);
	}
	
	public static void setGlobalLogLevel(int logLevel) {
		sGlobalLogLevel = logLevel;
		// This is a native method, so its library must already be loaded, or the call throws
		// UnsatisfiedLinkError after the Java level has already changed.
		nativeSetLogLevel(logLevel);
	}
	
	private  boolean isLoggerAble(int logLevel) {
		// Both thresholds must pass; for example, a local DEBUG (3) with a global WARN (5) lets
		// WARN and ERROR through but not INFO.
		return mLocalLogLevel <= logLevel && sGlobalLogLevel <= logLevel;
	}

	public boolean vable() {
		return isLoggerAble(LOG_LEVEL_VERBOSE);
	}
	
	public boolean dable() {
		return isLoggerAble(LOG_LEVEL_DEBUG);
	}
	
	public boolean iable() {
		return isLoggerAble(LOG_LEVEL_INFO);
	}
	
	public boolean wable() {
		return isLoggerAble(LOG_LEVEL_WARN);
	}
	
	public boolean eable() {
		return isLoggerAble(LOG_LEVEL_ERROR);
	}
	
	/**
	 * This repeats the isLoggerAble test inline and returns Log's result, or 0 when the message is
	 * suppressed; the other log methods follow the same pattern.
	 */
	public int v(String msg) {
		if (sGlobalLogLevel <= LOG_LEVEL_VERBOSE && mLocalLogLevel <= LOG_LEVEL_VERBOSE)
			return Log.v(mTag, msg);
		else
			return 0;
	}

	public int v(String msg, Throwable tr) {
		if (sGlobalLogLevel <= LOG_LEVEL_VERBOSE && mLocalLogLevel <= LOG_LEVEL_VERBOSE)
			return Log.v(mTag, msg, tr);
		else
			return 0;
	}


	public int d(String msg) {
		if (sGlobalLogLevel <= LOG_LEVEL_DEBUG && mLocalLogLevel <= LOG_LEVEL_DEBUG)	
			return Log.d(mTag, msg);
		else
			return 0;
	}

	public int d(String msg, Throwable tr) {
		if (sGlobalLogLevel <= LOG_LEVEL_DEBUG && mLocalLogLevel <= LOG_LEVEL_DEBUG)
			return Log.d(mTag, msg, tr);
		else
			return 0;
	}

	public  int i(String msg) {
		if (sGlobalLogLevel <= LOG_LEVEL_INFO && mLocalLogLevel <= LOG_LEVEL_INFO)
			return Log.i(mTag, msg);
		else
			return 0;
	}

	public int i(String msg, Throwable tr) {
		if (sGlobalLogLevel <= LOG_LEVEL_INFO && mLocalLogLevel <= LOG_LEVEL_INFO)
			return Log.i(mTag, msg, tr);
		else
			return 0;
	}

	public int w(String msg) {
		if (sGlobalLogLevel <= LOG_LEVEL_WARN && mLocalLogLevel <= LOG_LEVEL_WARN)
			return Log.w(mTag, msg);
		else
			return 0;
	}

	public int w(String msg, Throwable tr) {
		if (sGlobalLogLevel <= LOG_LEVEL_WARN && mLocalLogLevel <= LOG_LEVEL_WARN)
			return Log.w(mTag, msg, tr);
		else
			return 0;
	}

	public int e(String msg) {
		if (sGlobalLogLevel <= LOG_LEVEL_ERROR && mLocalLogLevel <= LOG_LEVEL_ERROR)
			return Log.e(mTag, msg);
		else
			return 0;
	}

	public int e(String msg, Throwable tr) {
		if (sGlobalLogLevel <= LOG_LEVEL_ERROR && mLocalLogLevel <= LOG_LEVEL_ERROR)
			return Log.e(mTag, msg, tr);
		else
			return 0;
	}
	
	private native static void nativeSetLogLevel(int logLevel);
}
