/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser.api), which no registry serves.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;

public class VideoChooserManager extends BChooser {
	public VideoChooserManager(Activity activity, int type) {
		super(activity, type);
	}

	public void setVideoChooserListener(VideoChooserListener listener) {
		videoListener = listener;
	}
}
