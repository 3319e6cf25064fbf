/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser.api), which no registry serves.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;

public class ImageChooserManager extends BChooser {
	public ImageChooserManager(Activity activity, int type) {
		super(activity, type);
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		imageListener = listener;
	}
}
