/*
 * Single-method handler; AN_UnityBridge.sendCallback passes it each result as Gson JSON.
 */
package com.quavoro.core.interfaces;

/**
 * Handed in by Unity with each call; receives the call's result as a JSON string.
 */
public interface AN_CallbackJsonHandler {
	void OnResult(String json);
}
