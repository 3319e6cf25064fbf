/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser.api), which no registry serves.
 */
package com.kbeanie.imagechooser.api;

import java.util.ArrayList;

public class ChosenVideos extends ArrayList<ChosenVideo> {
	public ChosenVideo getImage(int index) {
		return get(index);
	}
}
