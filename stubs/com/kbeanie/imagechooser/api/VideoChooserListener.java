/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser.api), which no registry serves.
 */
package com.kbeanie.imagechooser.api;

public interface VideoChooserListener {
	void onVideoChosen(ChosenVideo video);

	void onVideosChosen(ChosenVideos videos);

	void onError(String reason);
}
