/*
 * Sends a message to the android.util.Log method that matches the requested level, but only while
 * the isShowLog switch is on; the two-argument show always logs at INFO.
 */
package com.bratetro.ruralone.util;

import android.util.Log;

/**
 * 所写的日志只是用于查看错误，不能做主要的业务逻辑处理
 */
public class LoggerUtils {

	public static final boolean isShowLog = true;

	public static void show(String TAG, String msg) {
		show(TAG, msg, android.util.Log.INFO);
	}

	/**
	 * A level outside VERBOSE through ERROR, such as Log.ASSERT, falls to the default branch and
	 * is logged at INFO; when isShowLog is false, nothing is written.
	 */
	public static void show(String TAG, String msg, int level) {
		if (isShowLog) {
			switch (level) {
				case android.util.Log.VERBOSE:
					Log.v(TAG, msg);
					break;
				case android.util.Log.DEBUG:
					Log.d(TAG, msg);
					break;
				case android.util.Log.INFO:
					Log.i(TAG, msg);
					break;
				case android.util.Log.WARN:
					Log.w(TAG, msg);
					break;
				case android.util.Log.ERROR:
					Log.e(TAG, msg);
					break;
				default:
					Log.i(TAG, msg);
					break;
			}
		}
	}


}
