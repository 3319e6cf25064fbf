/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser.api), which no registry serves.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;

public class MediaChooserManager extends BChooser {
	public MediaChooserManager(Activity activity, int type) {
		super(activity, type);
	}

	public void setMediaChooserListener(MediaChooserListener listener) {
		imageListener = listener;
		videoListener = listener;
	}
}
