package com.kbeanie.imagechooser.api;

/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser.api), which no registry serves.
 */
public interface ImageChooserListener {
	void onImageChosen(ChosenImage image);

	void onImagesChosen(ChosenImages images);

	void onError(String reason);
}
