/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser.api), which no registry serves.
 */
package com.kbeanie.imagechooser.api;

public interface MediaChooserListener extends ImageChooserListener, VideoChooserListener {
}
