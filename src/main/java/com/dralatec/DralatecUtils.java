/*
 * Thin static wrappers that send debug or error lines to Android's log.
 */
package com.dralatec;

import android.util.Log;

public class DralatecUtils {
	public static void LogDebug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void LogError(String tag, String message) {
		Log.e(tag, message);
	}
}
