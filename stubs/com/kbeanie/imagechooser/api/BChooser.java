/*
 * Stand-in for the image chooser library (com.kbeanie.imagechooser.api), which no registry serves.
 */
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

/**
 * Starts the intent that its type asks for, from the given activity with the type as request
 * code, and turns the result into files in the chooser folder, reported to the listeners.
 */
public abstract class BChooser {
	private static final int PICK_PICTURE = 291;
	private static final int CAPTURE_VIDEO = 292;
	private static final int CAPTURE_PICTURE = 294;
	private static final int PICK_VIDEO = 295;
	private static final int PICK_PICTURE_OR_VIDEO = 300;

	private final Activity activity;
	private final int type;
	private Bundle extras;
	/**
	 * The file a capture writes to; null for a pick.
	 */
	private File output;

	ImageChooserListener imageListener;
	VideoChooserListener videoListener;

	BChooser(Activity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	public void setExtras(Bundle extras) {
		this.extras = extras;
	}

	public void choose() {
		Intent intent;
		if (type == CAPTURE_PICTURE || type == CAPTURE_VIDEO) {
			folder().mkdirs();
			output = new File(folder(), System.currentTimeMillis() + (type == CAPTURE_PICTURE ? ".jpg" : ".mp4"));
			intent = new Intent(type == CAPTURE_PICTURE ? MediaStore.ACTION_IMAGE_CAPTURE : MediaStore.ACTION_VIDEO_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType(type == PICK_PICTURE ? "image/*" : type == PICK_VIDEO ? "video/*" : "*/*");
			if (type == PICK_PICTURE_OR_VIDEO) {
				intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] { "image/*", "video/*" });
			}
		}
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivityForResult(intent, type);
	}

	/**
	 * Files are copied and the listeners are called on the caller's thread before submit returns,
	 * unlike the library, which processes chosen files on a background thread and calls the
	 * listener from there.
	 */
	public void submit(int requestCode, Intent data) {
		ArrayList<File> files = new ArrayList<File>();
		ChosenImages images = new ChosenImages();
		ChosenVideos videos = new ChosenVideos();
		try {
			if (output != null) {
				if (output.length() > 0) {
					files.add(output);
				}
			} else if (data != null && data.getClipData() != null) {
				ClipData clip = data.getClipData();
				for (int i = 0; i < clip.getItemCount(); i++) {
					files.add(copy(clip.getItemAt(i).getUri()));
				}
			} else if (data != null && data.getData() != null) {
				files.add(copy(data.getData()));
			}
			if (files.isEmpty()) {
				onError("Nothing was chosen");
				return;
			}
			for (File file : files) {
				String mime = URLConnection.guessContentTypeFromName(file.getName());
				if (type == PICK_VIDEO || type == CAPTURE_VIDEO || (type == PICK_PICTURE_OR_VIDEO && mime != null && mime.startsWith("video/"))) {
					videos.add(new ChosenVideo(file.getPath(), thumbnail(file)));
				} else {
					images.add(new ChosenImage(file.getPath()));
				}
			}
		} catch (Exception e) {
			onError(e.toString());
			return;
		}
		if (images.size() == 1) {
			imageListener.onImageChosen(images.getImage(0));
		} else if (images.size() > 1) {
			imageListener.onImagesChosen(images);
		}
		if (videos.size() == 1) {
			videoListener.onVideoChosen(videos.getImage(0));
		} else if (videos.size() > 1) {
			videoListener.onVideosChosen(videos);
		}
	}

	private void onError(String reason) {
		if (imageListener != null) {
			imageListener.onError(reason);
		} else {
			videoListener.onError(reason);
		}
	}

	private static File folder() {
		return new File(Environment.getExternalStorageDirectory(), "bichooser");
	}

	private File copy(Uri uri) throws IOException {
		folder().mkdirs();
		File file = new File(folder(), uri.getLastPathSegment());
		InputStream in = activity.getContentResolver().openInputStream(uri);
		Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		return file;
	}

	/**
	 * Writes the video's first frame as a JPEG beside it and answers that file's path.
	 */
	private static String thumbnail(File video) throws IOException {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(video.getPath());
		Bitmap frame = retriever.getFrameAtTime(0);
		retriever.release();
		File thumbnail = new File(video.getPath() + ".jpg");
		OutputStream out = new FileOutputStream(thumbnail);
		frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
		out.close();
		return thumbnail.getPath();
	}
}
