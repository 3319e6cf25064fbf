/*
 * Writes debug-level messages to logcat under the AN_Logger tag.
 */
package com.quavoro.core.utility;

import android.util.Log;

public class AN_Logger {
	public static void Log(String message) {
		Log.d("AN_Logger", message);
	}
}
