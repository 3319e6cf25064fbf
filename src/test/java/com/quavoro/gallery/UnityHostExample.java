/*
 * Plays the host side of every plug-in job inside Robolectric and also serves as the fixture
 * PluginJobsTest uses. start() must run first, because it fills the static fields that launch,
 * answer, camera and printScreen read. A job that opens another app runs in three steps. First the
 * job is called, then launch() builds the proxy and returns the intent it forwarded, and finally
 * answer() or cancel() delivers the data that gallery() or camera() fakes. run() chains every job
 * in this way and prints each answer.
 */
package com.quavoro.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.example.mylibrary.ScreenCapture;
import com.quavoro.core.interfaces.AN_CallbackJsonHandler;
import com.quavoro.core.utility.AN_ProxyActivity;
import com.quavoro.core.utility.AN_UnityBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for Unity, the host that loads the plug-in: it runs every job on the files given with
 * -Dimages=a.png,b.jpg -Dvideos=c.mp4 and prints each JSON answer after the job's name. Android's
 * part (launching the proxy, the camera and gallery apps, a video's frame) is played through
 * Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
	/**
	 * Host activity set as AN_UnityBridge.currentActivity; every proxy is started from it.
	 */
	static Activity unity;
	/**
	 * Player surface whose flags printScreen reads.
	 */
	static SurfaceView player;
	/**
	 * The proxy built by the latest launch(); answer and cancel deliver to it, so they always act
	 * on the most recent job.
	 */
	static AN_ProxyActivity proxy;

	/**
	 * Unity's activity, whose content view holds its player's SurfaceView, and a camera app; as on
	 * a device, bytes that are no image decode to null.
	 */
	static void start() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		unity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout layout = new FrameLayout(unity);
		player = new SurfaceView(unity);
		layout.addView(player);
		unity.setContentView(layout);
		// Proxies are started from this activity, so it must be set before any job runs.
		AN_UnityBridge.currentActivity = unity;
		ComponentName camera = new ComponentName("com.example.camera", "Camera");
		// Registers an activity that answers ACTION_IMAGE_CAPTURE in the default category, so a
		// query for a camera app finds one; Robolectric's package manager starts with none.
		shadowOf(unity.getPackageManager()).addActivityIfNotPresent(camera);
		IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(unity.getPackageManager()).addIntentFilterForActivity(camera, filter);
	}

	/**
	 * Launches the proxy that the plug-in started and returns the intent it started for a result.
	 */
	static Intent launch() {
		// getNextStartedActivity takes intents from a queue, so each started proxy must be matched
		// by one launch(), or a later launch picks up the wrong intent. setup() runs onCreate,
		// which runs the pending create callback and so starts the forwarded intent.
		proxy = Robolectric.buildActivity(AN_ProxyActivity.class, shadowOf(unity).getNextStartedActivity()).setup().get();
		// The forwarded intent is the one startForResult sent with REQUEST_CODE, now queued on the
		// proxy.
		return shadowOf(proxy).getNextStartedActivity();
	}

	static void answer(Intent request, Intent data) {
		// Robolectric matches the request against the intents the proxy started to find its
		// request code, then calls onActivityResult, where the proxy finishes and forwards the
		// result.
		shadowOf(proxy).receiveResult(request, Activity.RESULT_OK, data);
	}

	static void cancel(Intent request) {
		// A cancelled result with no data, as when the user backs out.
		shadowOf(proxy).receiveResult(request, Activity.RESULT_CANCELED, null);
	}

	/**
	 * The gallery app: answers the given files, several in ClipData; a video gets its frame.
	 */
	static Intent gallery(String image, String... files) {
		// The first file always goes in the plain data Uri.
		Intent data = new Intent().setData(Uri.fromFile(new File(files[0])));
		ClipData clip = ClipData.newRawUri(null, data.getData());
		for (int i = 1; i < files.length; i++) {
			clip.addItem(new ClipData.Item(Uri.fromFile(new File(files[i]))));
		}
		// ClipData is attached only for two or more files, so a single pick goes through the
		// chooser's getData branch.
		if (files.length > 1) {
			data.setClipData(clip);
		}
		for (String file : files) {
			// Frames are registered at the copy's path under bichooser because the chooser copies
			// each file there, under its last path segment, before reading a thumbnail; for
			// pictures the entry goes unused.
			frame(new File(Environment.getExternalStorageDirectory(), "bichooser/" + new File(file).getName()).getPath(), image);
		}
		return data;
	}

	/**
	 * The camera app: writes the given file to EXTRA_OUTPUT and answers no data, or, with no
	 * EXTRA_OUTPUT, answers the "data" bitmap decoded from image.
	 */
	static Intent camera(Intent request, String image, String file) throws Exception {
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		if (output != null) {
			// Writing through the content resolver works for both a file URI and a FileProvider
			// URI.
			OutputStream out = unity.getContentResolver().openOutputStream(output);
			out.write(Files.readAllBytes(new File(file).toPath()));
			out.close();
			// For a video capture, the thumbnail is read from the output path.
			frame(output.getPath(), image);
			// With EXTRA_OUTPUT set the result carries no data, so the chooser reads the output
			// file instead.
			return null;
		}
		return new Intent().putExtra("data", BitmapFactory.decodeFile(image));
	}

	static void frame(String video, String image) {
		ShadowMediaMetadataRetriever.addFrame(video, 0, BitmapFactory.decodeFile(image));
	}

	static AN_CallbackJsonHandler print(final String job) {
		return json -> System.out.println(job + ": " + json);
	}

	static void printScreen(String job) {
		boolean flag = (unity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
		// mSurfaceFlags is private, so it is read by reflection; bit 0x80 is the one stopCapture
		// is expected to set.
		int surfaceFlags = ReflectionHelpers.getField(player, "mSurfaceFlags");
		System.out.println(job + ": FLAG_SECURE " + flag + ", SurfaceView secure " + ((surfaceFlags & 0x80) != 0) + ", on top " + player.isZOrderedOnTop()
				+ ", format " + shadowOf(player).getFakeSurfaceHolder().getRequestedFormat());
	}

	@Test
	public void run() throws Exception {
		start();
		// Both properties must be given; each is a comma-separated list of paths, split as given
		// with no trimming.
		String[] images = System.getProperty("images").split(",");
		String[] videos = System.getProperty("videos").split(",");
		// all lists the images followed by the videos, for the mixed pick.
		String[] all = Arrays.copyOf(images, images.length + videos.length);
		System.arraycopy(videos, 0, all, images.length, videos.length);

		for (String image : images) {
			// Drops only the last extension: a.b.png becomes a.b, and a name without a dot stays
			// whole.
			String name = new File(image).getName().replaceFirst("\\.[^.]*$", "");
			String data = Base64.encodeToString(Files.readAllBytes(new File(image).toPath()), Base64.DEFAULT);
			// A .png name asks for format 1 and any other name for 0, matching what PluginJobsTest
			// checks.
			AN_Gallery.SaveImageToGallery(data, "UnityHost", name, image.endsWith(".png") ? 1 : 0, print("SaveImageToGallery " + image));
		}
		AN_Gallery.PickImageFromGallery(256, 291, true, print("PickImageFromGallery 291"));
		// images[0] also serves as the frame for any video; for pictures it goes unused.
		answer(launch(), gallery(images[0], images));
		AN_Gallery.PickImageFromGallery(256, 294, false, print("PickImageFromGallery 294"));
		Intent request = launch();
		answer(request, camera(request, images[0], images[0]));
		AN_Gallery.PickImageFromGallery(256, 295, true, print("PickImageFromGallery 295"));
		answer(launch(), gallery(images[0], videos));
		// Mode 292 matches CAPTURE_VIDEO: the camera writes videos[0] into the output file, and
		// images[0] becomes its frame.
		AN_Gallery.PickImageFromGallery(256, 292, false, print("PickImageFromGallery 292"));
		request = launch();
		answer(request, camera(request, images[0], videos[0]));
		AN_Gallery.PickImageFromGallery(256, 300, true, print("PickImageFromGallery 300"));
		answer(launch(), gallery(images[0], all));
		AN_Gallery.PickImageFromGallery(256, 1, false, print("PickImageFromGallery 1"));
		// Mode 1 gets no answer, but launch() still takes the proxy it started, so that proxy does
		// not stay queued ahead of TakePicture's.
		launch();

		AN_MediaStore.TakePicture(print("TakePicture"));
		request = launch();
		answer(request, camera(request, images[0], images[0]));
		AN_MediaStore.TakePicture2(print("TakePicture2"));
		request = launch();
		// Printed to show the FileProvider content URI the camera is given.
		System.out.println("TakePicture2 EXTRA_OUTPUT: " + request.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		answer(request, camera(request, images[0], images[0]));

		ScreenCapture.stopCapture(unity);
		printScreen("stopCapture");
		ScreenCapture.startCapture(unity);
		printScreen("startCapture");

		AN_Gallery.addImageToGallery(new File(images[0]), unity);
		// Robolectric records the paths handed to the media scanner instead of scanning them.
		System.out.println("addImageToGallery: media scanner asked for " + ShadowMediaScannerConnection.getSavedPaths());

		File chooser = new File(Environment.getExternalStorageDirectory(), "bichooser");
		// list() gives null once the folder is gone, and this prints as null.
		System.out.println("DeleteChooserTmpDirectory before: " + Arrays.toString(chooser.list()));
		AN_Gallery.DeleteChooserTmpDirectory();
		System.out.println("DeleteChooserTmpDirectory after: " + Arrays.toString(chooser.list()));
	}
}
