/*
 * Turns bitmaps into base64 PNG text and shrinks them, whether they are already decoded or loaded
 * from a file.
 */
package com.quavoro.core.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class AN_BitmapFactory {
	public static String EncodeToBase64(Bitmap image) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 is ignored; NO_WRAP keeps the base64 on one line.
		image.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Scales down, keeping the aspect ratio, so that the longer side is at most maxSize.
	 */
	public static Bitmap ResizeImage(Bitmap image, int maxSize) {
		// The min with 1 never enlarges: 640x480 with maxSize 256 gives a scale of 0.4 and
		// 256x192, while 20x10 with 512 stays 20x10.
		float scale = Math.min(1f, (float) maxSize / Math.max(image.getWidth(), image.getHeight()));
		return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale), Math.round(image.getHeight() * scale), true);
	}

	public static Bitmap DecodeFile(String path, int maxSize) {
		return ResizeImage(BitmapFactory.decodeFile(path), maxSize);
	}
}
