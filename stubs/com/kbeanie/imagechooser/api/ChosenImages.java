/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser.api), which no registry serves.
 */
package com.kbeanie.imagechooser.api;

import java.util.ArrayList;

public class ChosenImages extends ArrayList<ChosenImage> {
	public ChosenImage getImage(int index) {
		return get(index);
	}
}
