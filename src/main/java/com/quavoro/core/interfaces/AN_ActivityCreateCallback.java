/*
 * Callback that receives a newly created activity, such as AN_ProxyActivity.
 */
package com.quavoro.core.interfaces;

public interface AN_ActivityCreateCallback<T> {
	void OnCreate(T activity);
}
