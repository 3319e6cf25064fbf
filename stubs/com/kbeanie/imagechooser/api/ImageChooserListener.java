/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser.api), which no registry serves.
 */
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
	void onImageChosen(ChosenImage image);

	void onImagesChosen(ChosenImages images);

	void onError(String reason);
}
