/*
 * Logs SDK messages at debug level under the single tag TGSDK.
 */
package com.ixderia.sgsdk.tgsdklib;

import android.util.Log;

public class LogUtils {
	private static final String TAG = "TGSDK";

	public static void log(String message) {
		Log.d(TAG, message);
	}
}
