/*
 * Saves base64-encoded images into a public Pictures subfolder and opens image and video pickers,
 * reporting each outcome to a Unity-side callback as a result object. Saving decodes the data,
 * re-compresses it into a file and asks the media scanner to index that file. Picking creates a
 * proxy activity, builds a chooser for the request code, registers a result listener that finishes
 * the proxy and hands the result to the chooser, then launches it. Chooser listeners funnel single
 * and multiple selections into shared handlers that downscale each image or thumbnail by
 * MAX_IMAGE_SIZE and base64-encode it. MAX_IMAGE_SIZE is static, so the latest
 * PickImageFromGallery call sets it for all later results.
 */
package com.quavoro.gallery;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.kbeanie.imagechooser.api.BChooser;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ChosenImages;
import com.kbeanie.imagechooser.api.ChosenVideo;
import com.kbeanie.imagechooser.api.ChosenVideos;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.kbeanie.imagechooser.api.MediaChooserListener;
import com.kbeanie.imagechooser.api.MediaChooserManager;
import com.kbeanie.imagechooser.api.VideoChooserListener;
import com.kbeanie.imagechooser.api.VideoChooserManager;
import com.quavoro.core.interfaces.AN_ActivityCreateCallback;
import com.quavoro.core.interfaces.AN_ActivityResultCallback;
import com.quavoro.core.interfaces.AN_CallbackJsonHandler;
import com.quavoro.core.utility.AN_Base64;
import com.quavoro.core.utility.AN_BitmapFactory;
import com.quavoro.core.utility.AN_Logger;
import com.quavoro.core.utility.AN_ProxyActivity;
import com.quavoro.core.utility.AN_UnityBridge;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class AN_Gallery {
	/**
	 * Request codes, used both by generateChooser to select the chooser type and as the request
	 * mode given to the chooser managers.
	 */
	private static final int PICK_PICTURE = 291;
	private static final int CAPTURE_VIDEO = 292;
	private static final int CAPTURE_PICTURE = 294;
	private static final int PICK_VIDEO = 295;
	private static final int PICK_PICTURE_OR_VIDEO = 300;

	/**
	 * Size limit passed to AN_BitmapFactory.DecodeFile for every picked image and video thumbnail;
	 * each PickImageFromGallery call overwrites it.
	 */
	private static int MAX_IMAGE_SIZE = 1024;

	/**
	 * Type codes stored in AN_Meida.m_type; SaveImageToGallery also reuses IMAGE_TYPE (0) as its
	 * JPEG selector.
	 */
	public static final int IMAGE_TYPE = 0;
	private static final int VIDEO_TYPE = 1;
	
	
	
	
	/**
	 * imageFormat 0 (IMAGE_TYPE) gives JPEG with a .jpg extension, and any other value gives PNG
	 * with .png. Failure codes are 100 when the folder cannot be created, 101 when an existing
	 * file cannot be deleted, and -1 with the exception message for anything else. Success carries
	 * the absolute path. Each path sends one callback.
	 */
	public static void SaveImageToGallery(String imageData, String folder, String fileName, int imageFormat, AN_CallbackJsonHandler callback) {

		AN_GallerySaveResult response;
		try {

			byte[] decodedString = AN_Base64.decode(imageData);

			Bitmap.CompressFormat format;

			if (imageFormat == IMAGE_TYPE) {
				AN_Logger.Log("SaveImageToGallery: JPEG format");
				format = Bitmap.CompressFormat.JPEG;
			} else {
				AN_Logger.Log("SaveImageToGallery: PNG format");
				format = Bitmap.CompressFormat.PNG;
			}

			Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			
			// For example, folder "MyApp", fileName "shot" and a PNG format give the file
			// Pictures/MyApp/shot.png in public external storage.
			File imageRootDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);

			AN_Logger.Log("imageRootDirectory.exists(): " + imageRootDirectory.exists());
			if (!imageRootDirectory.exists()) {
				AN_Logger.Log("appDirectory does not exists. let's create one");
				if (!imageRootDirectory.mkdirs()) {
					response = new AN_GallerySaveResult(100, "Not able to create directory with path: " + imageRootDirectory.getPath());
					AN_UnityBridge.sendCallback(callback, response );
					return;
				}
			}

			String extension = (format == Bitmap.CompressFormat.JPEG) ? ".jpg" : ".png";
			File imageFile = new File(imageRootDirectory, fileName + extension);

			// A same-named file is replaced: it is deleted first, and a failed delete aborts with
			// code 101 before anything is written.
			if (imageFile.exists()) {
				AN_Logger.Log("The file with the same name already exists. Let's remove it");
				if (!imageFile.delete()) {
					response = new AN_GallerySaveResult(101, "Unable to delete file: " + imageFile.getAbsolutePath());
					AN_UnityBridge.sendCallback(callback, response );
					return;
				}
			}


			FileOutputStream fileOutputStream = new FileOutputStream(imageFile);
			try {
				// Quality 100 is the highest JPEG setting; PNG is lossless and ignores it. The
				// finally block closes the stream even if compress or flush throws, and that
				// exception then becomes the -1 result.
				decodedBitmap.compress(format, 100, fileOutputStream);
				fileOutputStream.flush();
			} finally {
				fileOutputStream.close();
			}

			// The scan runs asynchronously with the bridge's current activity as context, so the
			// success result below is sent without waiting for indexing to finish.
			addImageToGallery(imageFile, AN_UnityBridge.currentActivity);

			response = new AN_GallerySaveResult(imageFile.getAbsolutePath());
		} catch (Exception e) {
			response = new AN_GallerySaveResult(-1, e.getMessage());
		}


		AN_UnityBridge.sendCallback(callback, response );

	}
	
	/**
	 * The completion listener only logs the scanned path and the content uri the scanner assigned.
	 */
	public static void addImageToGallery(File file, Context context) {
		MediaScannerConnection.scanFile(context, new String[] { file.toString() }, null,

		new MediaScannerConnection.OnScanCompletedListener() {
			@Override
			public void onScanCompleted(String path, Uri uri) {
				AN_Logger.Log("Scanned " + path + ":");
				AN_Logger.Log("-> uri=" + uri);
			}
		});
		
	}
	
	


	/**
	 * Errors from every chooser type arrive here and are reported as a pick result with code 1 and
	 * the chooser's reason.
	 */
	private static void BChooser_onError(String reason, AN_CallbackJsonHandler callback) {
		AN_GalleryPickResult response = new AN_GalleryPickResult(1, reason);
		AN_UnityBridge.sendCallback(callback, response);
	}

	/**
	 * A single image is wrapped in a list so that one handler builds the result for single and
	 * multiple selections.
	 */
	private static void BChooser_onImageChosen(ChosenImage image, AN_CallbackJsonHandler callback) {
		ArrayList<ChosenImage> images = new ArrayList<ChosenImage>();
		images.add(image);
		BChooser_OnImagesPicked(images, callback);
	}

	private static void BChooser_onImagesChosen(ChosenImages images, AN_CallbackJsonHandler callback) {
		ArrayList<ChosenImage> _images = new ArrayList<ChosenImage>();

		for (int i = 0; i < images.size(); i++) {
			_images.add(images.getImage(i));
		}

		BChooser_OnImagesPicked(_images, callback);
	}

	/**
	 * Each image keeps its original file path, and its preview is that file decoded against
	 * MAX_IMAGE_SIZE and then base64-encoded. All images go into one result, which is sent once
	 * after the loop.
	 */
	private static void BChooser_OnImagesPicked(ArrayList<ChosenImage> images, AN_CallbackJsonHandler callback) {
		AN_GalleryPickResult response = new AN_GalleryPickResult();
		for (ChosenImage image : images) {

			AN_Meida meida = new AN_Meida();
			meida.m_type = AN_Gallery.IMAGE_TYPE;
			meida.m_path = image.getFilePathOriginal();


			Bitmap scaledImage = AN_BitmapFactory.DecodeFile(image.getFilePathOriginal(), MAX_IMAGE_SIZE);
			meida.m_base64String = AN_BitmapFactory.EncodeToBase64(scaledImage);
			response.AddImage(meida);
		}

		AN_UnityBridge.sendCallback(callback, response);
	}

	private static void BChooser_onVideoChosen(ChosenVideo video, AN_CallbackJsonHandler callback) {
		ArrayList<ChosenVideo> videos = new ArrayList<ChosenVideo>();
		videos.add(video);
		BChooser_OnVideosPicked(videos, callback);
	}

	private static void BChooser_onVideosChosen(ChosenVideos videos, AN_CallbackJsonHandler callback) {
		ArrayList<ChosenVideo> _videos = new ArrayList<ChosenVideo>();

		for (int i = 0; i < videos.size(); i++) {
			_videos.add(videos.getImage(i));
		}

		BChooser_OnVideosPicked(_videos, callback);
	}

	/**
	 * Videos use the same result type through AddImage, marked VIDEO_TYPE, and their preview is
	 * decoded from the thumbnail file rather than the video itself.
	 */
	private static void BChooser_OnVideosPicked(ArrayList<ChosenVideo> videos, AN_CallbackJsonHandler callback) {

		AN_GalleryPickResult response = new AN_GalleryPickResult();
		for (ChosenVideo video : videos) {
			AN_Meida meida = new AN_Meida();
			meida.m_type = AN_Gallery.VIDEO_TYPE;
			meida.m_path = video.getVideoFilePath();

			Bitmap scaledImage = AN_BitmapFactory.DecodeFile(video.getThumbnailPath(), MAX_IMAGE_SIZE);
			meida.m_base64String = AN_BitmapFactory.EncodeToBase64(scaledImage);

			response.AddImage(meida);
		}

		AN_UnityBridge.sendCallback(callback, response);

	}
	
	
	/**
	 * Each chooser listener method forwards to the shared BChooser_ handlers, carrying along the
	 * callback captured at creation.
	 */
	private static BChooser pickPicture(AN_ProxyActivity proxy,  int requestMode, final AN_CallbackJsonHandler callback) {
		ImageChooserManager imageChooserManager = new ImageChooserManager(proxy, requestMode);
		imageChooserManager.setImageChooserListener(new ImageChooserListener() {

			@Override
			public void onImageChosen(ChosenImage image) {
				BChooser_onImageChosen(image, callback);
			}

			@Override
			public void onImagesChosen(ChosenImages images) {
				BChooser_onImagesChosen(images, callback);
			}
		

			@Override
			public void onError(String reason) {
				BChooser_onError(reason, callback);
			}

			public void OnImagesPicked(ArrayList<ChosenImage> images) {
				BChooser_OnImagesPicked(images, callback);
			}
		

	
			
		});
		
		return imageChooserManager;
	}
	
	private static BChooser pickVideos(AN_ProxyActivity proxy,  int requestMode, final AN_CallbackJsonHandler callback) {
		VideoChooserManager videoChooserManager = new VideoChooserManager(proxy, requestMode);
		videoChooserManager.setVideoChooserListener(new VideoChooserListener() {

			@Override
			public void onVideoChosen(ChosenVideo video) {
				BChooser_onVideoChosen(video, callback);
			}

			@Override
			public void onVideosChosen(ChosenVideos videos) {
				BChooser_onVideosChosen(videos, callback);
			}

			@Override
			public void onError(String reason) {
				BChooser_onError(reason, callback);
			}
		
	
			
		});


		return videoChooserManager;
	}
	
	
	private static BChooser pickImageOrVideo(AN_ProxyActivity proxy,  int requestMode, final AN_CallbackJsonHandler callback) {
		MediaChooserManager mediaChooserManager = new MediaChooserManager(proxy, requestMode);
		mediaChooserManager.setMediaChooserListener(new MediaChooserListener() {

			@Override
			public void onImageChosen(ChosenImage image) {
				BChooser_onImageChosen(image, callback);
			}

			@Override
			public void onImagesChosen(ChosenImages images) {
				BChooser_onImagesChosen(images, callback);
			}

			@Override
			public void onVideoChosen(ChosenVideo video) {
				BChooser_onVideoChosen(video, callback);
			}

			@Override
			public void onVideosChosen(ChosenVideos videos) {
				BChooser_onVideosChosen(videos, callback);
			}

			@Override
			public void onError(String reason) {
				BChooser_onError(reason, callback);
			}
		
	
			
		});

		return mediaChooserManager;
	}
	
	/**
	 * Codes 291 and 294 build an image chooser, 292 and 295 a video chooser, and 300 a mixed one.
	 * Any other code yields null, and the caller's later use of it lands in its catch block, which
	 * reports code 100.
	 */
	private static BChooser generateChooser(AN_ProxyActivity proxy,  int requestMode, final AN_CallbackJsonHandler callback) {
		AN_Logger.Log("chooserType: " + requestMode);		
		BChooser chooser;
		
		switch (requestMode) {
			case PICK_PICTURE:
			case CAPTURE_PICTURE: 
				chooser = pickPicture(proxy,  requestMode, callback);
				break;
				
			case CAPTURE_VIDEO:
			case PICK_VIDEO:
				chooser = pickVideos(proxy,  requestMode, callback);
				break;
					
				
			case PICK_PICTURE_OR_VIDEO:
				chooser = pickImageOrVideo(proxy,  requestMode, callback);
				break;
				
			default:
				chooser = null;
		}
		
		return chooser;
	}
	

	
	
	
	/**
	 * maxImageSize is stored before the proxy is created, so the handlers read the new limit when
	 * the result arrives. Everything else runs once the proxy activity reports OnCreate.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static void PickImageFromGallery(int maxImageSize, final int requestMode, final boolean isMultiSelect,  final AN_CallbackJsonHandler callback)
	{
		MAX_IMAGE_SIZE = maxImageSize;
		AN_ProxyActivity.Create(new AN_ActivityCreateCallback<AN_ProxyActivity>() {
			@Override
			public void OnCreate(final AN_ProxyActivity activity) {
				
				try {

					final BChooser chooser = generateChooser(activity,  requestMode, callback);
					
				 

					// When multi-select is requested, EXTRA_ALLOW_MULTIPLE is passed to the
					// chooser as an extra before it is launched.
					if (isMultiSelect) {
						AN_Logger.Log("Multiselect allowed!");
						Bundle extras = new Bundle();
						extras.putBoolean(Intent.EXTRA_ALLOW_MULTIPLE, true);
						chooser.setExtras(extras);
					}

					
					// The listener is registered before choose() launches the picker, so it is
					// already in place when the proxy receives the result.
					activity.AddActivityResultListener(new AN_ActivityResultCallback() {

						@Override
						public void onActivityResult(int requestCode, int resultCode, Intent data) {
							
							try{
								// The proxy is finished first, then the chooser parses the
								// returned intent for the request code. Any exception raised there
								// is reported with code 100.
								activity.finish();
								
								chooser.submit(requestCode, data);
							} catch(Exception ex) {
								AN_GalleryPickResult response = new AN_GalleryPickResult(100, ex.getMessage());
								AN_UnityBridge.sendCallback(callback, response);
							}
						}
					});

					chooser.choose();


				} catch (Exception ex) {
					AN_GalleryPickResult response = new AN_GalleryPickResult(100, ex.getMessage());
					AN_UnityBridge.sendCallback(callback, response);
				}
			}
		});

		

		
	}
	
	
	
	/**
	 * Deletes only the files directly inside the bichooser folder in external storage, then the
	 * folder itself. Deleting a non-empty directory returns false, so a nested folder survives and
	 * keeps the outer folder in place.
	 */
	public static void DeleteChooserTmpDirectory() {
		String pathToDelete = Environment.getExternalStorageDirectory()+"/bichooser";
	    
		File dir = new File(pathToDelete);
	    if (dir.isDirectory())
	    {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++)
	        {
	        	AN_Logger.Log("chooser file deleted " + children[i]);
	            new File(dir, children[i]).delete();
	        }
	    }

	    dir.delete();
	}
	
	
	
	
}
