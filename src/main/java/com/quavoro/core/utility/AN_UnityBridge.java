/*
 * Holds the host's activity and hands results to handlers as Gson JSON, in which private fields
 * become keys.
 */
package com.quavoro.core.utility;

import android.app.Activity;

import com.google.gson.Gson;
import com.quavoro.core.interfaces.AN_CallbackJsonHandler;

public class AN_UnityBridge {
	/**
	 * The activity Unity runs in, set by the host.
	 */
	public static Activity currentActivity;

	public static void sendCallback(AN_CallbackJsonHandler callback, Object result) {
		callback.OnResult(new Gson().toJson(result));
	}
}
