/*
 * Launches the system camera through a proxy activity and returns the photo to a Unity-side
 * callback as a base64 image in a pick result. TakePicture reads the small bitmap the camera
 * returns in the "data" extra and resizes it with a limit of 512. TakePicture2 creates a temporary
 * JPEG in the app's external Pictures directory, passes a FileProvider uri as EXTRA_OUTPUT, and
 * reads the full image back from that file. Both report a non-OK result as code 1 "Cancelled", and
 * neither sends a callback when no camera activity resolves the intent.
 */
package com.quavoro.gallery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.quavoro.core.interfaces.AN_ActivityResultCallback;
import com.quavoro.core.interfaces.AN_CallbackJsonHandler;
import com.quavoro.core.utility.AN_BitmapFactory;
import com.quavoro.core.utility.AN_Logger;
import com.quavoro.core.utility.AN_ProxyActivity;
import com.quavoro.core.utility.AN_UnityBridge;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AN_MediaStore {
	/**
	 * Absolute path of the file made by the latest createImageFile call; it is written there.
	 */
	private static String mCurrentPhotoPath;

	/**
	 * Round-trips a bitmap through in-memory compression and decodes it again, so the returned
	 * bitmap carries the chosen format's encoding.
	 */
	private static Bitmap codec(Bitmap src, Bitmap.CompressFormat format,
			int quality) {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		src.compress(format, quality, os);

		byte[] array = os.toByteArray();
		return BitmapFactory.decodeByteArray(array, 0, array.length);
	}

	private static File createImageFile() {
		// The timestamp to the second, plus the random part createTempFile inserts, keeps names
		// distinct, for example JPEG_<date>_<time>_<digits>.jpg.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());
		String imageFileName = "JPEG_" + timeStamp + "_";
		File storageDir = AN_UnityBridge.currentActivity
				.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File image;
		try {
			image = File.createTempFile(imageFileName, /* prefix */
			".jpg", /* suffix */
			storageDir /* directory */
			);
		} catch (IOException e) {
			e.printStackTrace();
			AN_Logger.Log("Failed to create a file");
			// Null tells TakePicture2 to answer code 100 instead of launching the camera.
			return null;
		}

		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	public static void TakePicture2(final AN_CallbackJsonHandler callback) {
		// Create the Intent for Image Capture.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		PackageManager packageManager = AN_UnityBridge.currentActivity
				.getPackageManager();

		final File imageFile = createImageFile();
		if (imageFile == null) {
			AN_GalleryPickResult response = new AN_GalleryPickResult(100, "Failed to create a file");
			AN_UnityBridge.sendCallback(callback, response);
			return;
		}

		// The authority must match a FileProvider declared in the app manifest whose paths cover
		// this directory; otherwise getUriForFile throws IllegalArgumentException.
		Uri tempuri = FileProvider.getUriForFile(
				AN_UnityBridge.currentActivity,
				"com.example.android.fileprovider", imageFile);

		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempuri);

		// Ensure that there's a camera activity to handle the intent
		if (cameraIntent.resolveActivity(packageManager) != null) {
			AN_ProxyActivity
					.startForResult(
							cameraIntent,
							new AN_ActivityResultCallback() {

								@Override
								public void onActivityResult(int requestCode,
										int resultCode, Intent data) {
									// With EXTRA_OUTPUT the camera writes the picture to the file and may answer no
									// data; the file is read, then deleted.
									Bitmap take_image = BitmapFactory.decodeFile(imageFile.getPath());
									imageFile.delete();
									if (resultCode != Activity.RESULT_OK) {
										AN_UnityBridge.sendCallback(callback, new AN_GalleryPickResult(1, "Cancelled"));
										return;
									}
									// PNG is lossless, so quality 1 has no effect on the decoded
									// pixels.
									take_image = codec(take_image, Bitmap.CompressFormat.PNG, 1);

									AN_Logger.Log("we have an image PNG!!!");
									AN_Meida meida = new AN_Meida();
									meida.m_type = AN_Gallery.IMAGE_TYPE;
									

									meida.m_base64String = AN_BitmapFactory
											.EncodeToBase64(take_image);
									

									AN_GalleryPickResult response = new AN_GalleryPickResult();
									response.AddImage(meida);
									AN_UnityBridge.sendCallback(callback,
											response);
								}
							});
		}

	}

	public static void TakePicture(final AN_CallbackJsonHandler callback) {
		// Create the Intent for Image Capture.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		PackageManager packageManager = AN_UnityBridge.currentActivity
				.getPackageManager();

		// Ensure that there's a camera activity to handle the intent
		if (cameraIntent.resolveActivity(packageManager) != null) {
			AN_ProxyActivity
					.startForResult(
							cameraIntent,
							new AN_ActivityResultCallback() {

								@Override
								public void onActivityResult(int requestCode,
										int resultCode, Intent data) {
									if (resultCode != Activity.RESULT_OK) {
										AN_UnityBridge.sendCallback(callback, new AN_GalleryPickResult(1, "Cancelled"));
										return;
									}
									// Without EXTRA_OUTPUT the camera returns only a small
									// thumbnail bitmap in the result's "data" extra.
									Bundle extras = data.getExtras();
									Bitmap mImageBitmap = (Bitmap) extras
											.get("data");

									// Limit passed to ResizeImage, fixed at 512 here rather than
									// taken from MAX_IMAGE_SIZE in AN_Gallery.
									int maxSize = 512;

									Bitmap take_image = AN_BitmapFactory
											.ResizeImage(mImageBitmap, maxSize);

									AN_Logger.Log("we have an image PNG!!!");
									AN_Meida meida = new AN_Meida();
									meida.m_type = AN_Gallery.IMAGE_TYPE;

									meida.m_base64String = AN_BitmapFactory
											.EncodeToBase64(take_image);

									AN_GalleryPickResult response = new AN_GalleryPickResult();
									response.AddImage(meida);
									AN_UnityBridge.sendCallback(callback,
											response);
								}
							});
		}

	}

}
