package com.kbeanie.imagechooser.api;

/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser.api), which no registry serves.
 */
public interface MediaChooserListener extends ImageChooserListener, VideoChooserListener {
}
