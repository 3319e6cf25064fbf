/*
 * Runs an intent for a result on behalf of code that has no activity of its own. Create stores a
 * callback in a static field and starts a new proxy from AN_UnityBridge.currentActivity; the
 * proxy's onCreate takes that callback and runs it with itself. startForResult uses this to
 * register a listener and then start the intent. Only one Create may be pending at a time, because
 * a second call made before the proxy exists replaces the stored callback.
 */
package com.quavoro.core.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quavoro.core.interfaces.AN_ActivityCreateCallback;
import com.quavoro.core.interfaces.AN_ActivityResultCallback;

import java.util.ArrayList;

/**
 * Started from AN_UnityBridge.currentActivity to receive activity results for the plug-in.
 */
public class AN_ProxyActivity extends Activity {
	/**
	 * The only request code used; every listener gets every result, whatever its code.
	 */
	private static final int REQUEST_CODE = 1;

	/**
	 * The callback of the latest Create call, handed to the next proxy that is created.
	 */
	private static AN_ActivityCreateCallback<AN_ProxyActivity> s_createCallback;

	private final ArrayList<AN_ActivityResultCallback> m_listeners = new ArrayList<AN_ActivityResultCallback>();

	public static void Create(AN_ActivityCreateCallback<AN_ProxyActivity> callback) {
		s_createCallback = callback;
		Activity activity = AN_UnityBridge.currentActivity;
		// The callback runs later, when Android creates the proxy, not during this call.
		activity.startActivity(new Intent(activity, AN_ProxyActivity.class));
	}

	public static void startForResult(final Intent intent, final AN_ActivityResultCallback callback) {
		Create(new AN_ActivityCreateCallback<AN_ProxyActivity>() {
			@Override
			public void OnCreate(final AN_ProxyActivity activity) {
				activity.AddActivityResultListener(new AN_ActivityResultCallback() {
					@Override
					public void onActivityResult(int requestCode, int resultCode, Intent data) {
						// The proxy is closed before the caller reacts to the result.
						activity.finish();
						callback.onActivityResult(requestCode, resultCode, data);
					}
				});
				activity.startActivityForResult(intent, REQUEST_CODE);
			}
		});
	}

	public void AddActivityResultListener(AN_ActivityResultCallback listener) {
		m_listeners.add(listener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AN_ActivityCreateCallback<AN_ProxyActivity> callback = s_createCallback;
		// The field is cleared before the call, so each callback is used once and not kept
		// afterwards.
		s_createCallback = null;
		// Expects Create to have stored a callback; a proxy started any other way has none.
		callback.OnCreate(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		for (AN_ActivityResultCallback listener : m_listeners) {
			listener.onActivityResult(requestCode, resultCode, data);
		}
	}
}
