/*
 * Drives the gallery, camera and screen-capture jobs the way UnityHostExample does and checks the
 * JSON each job answers. Each test passes answers::add as the handler, so answers holds the JSON
 * strings in arrival order, and json, media and decode read them back by index. A job that opens
 * another app must be followed by launch(), which builds the proxy the job started and returns the
 * intent the proxy sent on. Then answer or cancel hands that intent's result back through the
 * proxy. start() runs before every test to rebuild the host activity and the camera app.
 */
package com.quavoro.gallery;

import static com.quavoro.gallery.UnityHostExample.answer;
import static com.quavoro.gallery.UnityHostExample.camera;
import static com.quavoro.gallery.UnityHostExample.cancel;
import static com.quavoro.gallery.UnityHostExample.gallery;
import static com.quavoro.gallery.UnityHostExample.launch;
import static com.quavoro.gallery.UnityHostExample.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.example.mylibrary.ScreenCapture;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Runs each job as the host example joins it, then the error paths the jobs rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginJobsTest {
	/**
	 * One entry per answer; a job that answers twice shows up as two entries.
	 */
	private final ArrayList<String> answers = new ArrayList<String>();
	private final File storage = Environment.getExternalStorageDirectory();
	/**
	 * Folder the chooser copies picked files into, so picked paths are expected here rather than
	 * at the source file.
	 */
	private final File chooser = new File(storage, "bichooser");
	/**
	 * Public pictures directory; saved images are expected in the given subfolder beneath it.
	 */
	private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

	@Before
	public void start() throws Exception {
		UnityHostExample.start();
	}

	/**
	 * Writes a blank ARGB PNG of the given size to external storage and returns its path; only its
	 * size matters, and that it decodes.
	 */
	private String image(String name, int width, int height) throws Exception {
		File file = new File(storage, name);
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	private JsonObject json(int answer) {
		return JsonParser.parseString(answers.get(answer)).getAsJsonObject();
	}

	private JsonObject media(int answer, int item) {
		return json(answer).getAsJsonArray("m_media").get(item).getAsJsonObject();
	}

	/**
	 * Decodes the base64 PNG of one media item so that its scaled size can be checked.
	 */
	private Bitmap decode(int answer, int item) {
		byte[] png = Base64.decode(media(answer, item).get("m_base64String").getAsString(), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(png, 0, png.length);
	}

	@Test
	public void saveImageWritesTheFormatsExtensionAndScansIt() throws Exception {
		// Real PNG bytes, base64-encoded the way the host hands them in.
		String png = Base64.encodeToString(Files.readAllBytes(new File(image("a.png", 40, 30)).toPath()), Base64.DEFAULT);
		// The fourth argument picks the format: 1 should give a .png file and 0 a .jpg one, both
		// under Pictures/Shots with the given name.
		AN_Gallery.SaveImageToGallery(png, "Shots", "shot", 1, answers::add);
		AN_Gallery.SaveImageToGallery(png, "Shots", "shot", 0, answers::add);

		File saved = new File(pictures, "Shots/shot.png");
		assertEquals(saved.getPath(), json(0).get("m_path").getAsString());
		// A width of 40 shows the PNG was written unscaled.
		assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
		assertEquals(new File(pictures, "Shots/shot.jpg").getPath(), json(1).get("m_path").getAsString());
		// The saved PNG must also have been handed to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
	}

	@Test
	public void saveImageAnswersEachErrorOnce() throws Exception {
		String png = Base64.encodeToString(Files.readAllBytes(new File(image("a.png", 4, 3)).toPath()), Base64.DEFAULT);
		// Bytes that are not an image decode to null (see UnityHostExample.start), and code -1 is
		// expected for that.
		AN_Gallery.SaveImageToGallery(Base64.encodeToString("no image".getBytes(), Base64.DEFAULT), "Shots", "bad", 1, answers::add);
		pictures.mkdirs();
		// A plain file named File blocks the creation of the folder File/Sub; code 100 is
		// expected.
		new File(pictures, "File").createNewFile();
		AN_Gallery.SaveImageToGallery(png, "File/Sub", "shot", 1, answers::add);
		// A directory already sits at the target Shots/busy.png, so writing the image there fails;
		// code 101 is expected.
		new File(pictures, "Shots/busy.png/inside").mkdirs();
		AN_Gallery.SaveImageToGallery(png, "Shots", "busy", 1, answers::add);

		// Three calls give three answers, so each failure must answer exactly once.
		assertEquals(3, answers.size());
		assertEquals(-1, json(0).get("m_code").getAsInt());
		assertEquals(100, json(1).get("m_code").getAsInt());
		assertEquals(101, json(2).get("m_code").getAsInt());
	}

	@Test
	public void pickSeveralPicturesAnswersScaledCopies() throws Exception {
		String wide = image("wide.png", 640, 480);
		// Mode 291 matches BChooser's PICK_PICTURE; with multiple selection asked for, the gallery
		// intent must carry EXTRA_ALLOW_MULTIPLE.
		AN_Gallery.PickImageFromGallery(256, 291, true, answers::add);
		Intent request = launch();
		assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
		// The first argument of gallery is only the frame for videos; the picked files are wide
		// and tall, two items, so they arrive as ClipData.
		answer(request, gallery(wide, wide, image("tall.png", 300, 600)));

		assertEquals(new File(chooser, "wide.png").getPath(), media(0, 0).get("m_path").getAsString());
		assertEquals(new File(chooser, "tall.png").getPath(), media(0, 1).get("m_path").getAsString());
		// 640x480 scaled to a longer side of 256: the scale is 256/640 = 0.4, giving 256x192.
		assertEquals(192, decode(0, 0).getHeight());
		// For 300x600 the scale is 256/600, so the width is 300*256/600 = 128.
		assertEquals(128, decode(0, 1).getWidth());
	}

	@Test
	public void capturePictureAnswersTheCamerasFile() throws Exception {
		String photo = image("photo.png", 64, 48);
		// Mode 294 matches CAPTURE_PICTURE, so the chooser's intent carries a file EXTRA_OUTPUT
		// that the camera writes the photo into.
		AN_Gallery.PickImageFromGallery(32, 294, false, answers::add);
		Intent request = launch();
		answer(request, camera(request, photo, photo));

		// The answered path is the chooser's output file itself, not a copy.
		assertEquals(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), media(0, 0).get("m_path").getAsString());
		// 64x48 with maxSize 32 gives a scale of 0.5, so 32x24.
		assertEquals(24, decode(0, 0).getHeight());
	}

	@Test
	public void pickVideoAnswersItsPathAndThumbnail() throws Exception {
		File video = new File(storage, "clip.mp4");
		video.createNewFile();
		// Mode 295 matches PICK_VIDEO, so every file is treated as a video, whatever its name.
		AN_Gallery.PickImageFromGallery(40, 295, false, answers::add);
		// clip.mp4 is empty, but gallery registers frame.png as the first frame at the copy's
		// path, so a thumbnail can still be made.
		answer(launch(), gallery(image("frame.png", 80, 60), video.getPath()));

		// Type 1 marks a video.
		assertEquals(1, media(0, 0).get("m_type").getAsInt());
		assertEquals(new File(chooser, "clip.mp4").getPath(), media(0, 0).get("m_path").getAsString());
		// The 80x60 thumbnail scaled to maxSize 40 gives 40x30.
		assertEquals(30, decode(0, 0).getHeight());
	}

	@Test
	public void pickMixTellsPicturesFromVideos() throws Exception {
		String frame = image("frame.png", 8, 6);
		File video = new File(storage, "clip.mp4");
		video.createNewFile();
		// Mode 300 matches PICK_PICTURE_OR_VIDEO, where the chooser guesses each file's kind from
		// its extension.
		AN_Gallery.PickImageFromGallery(40, 300, true, answers::add);
		answer(launch(), gallery(frame, frame, video.getPath()));

		// The chooser reports pictures before videos, each group through its own callback, so the
		// picture arrives as answer 0 and the video as answer 1.
		assertEquals(0, media(0, 0).get("m_type").getAsInt());
		assertEquals(1, media(1, 0).get("m_type").getAsInt());
	}

	@Test
	public void pickAnswersUnknownModeAndCancel() throws Exception {
		// Mode 1 matches none of BChooser's types, and code 100 is expected for it.
		AN_Gallery.PickImageFromGallery(40, 1, false, answers::add);
		launch();
		AN_Gallery.PickImageFromGallery(40, 291, false, answers::add);
		// An OK result with no data leaves the chooser nothing to report; code 1 is expected.
		answer(launch(), null);

		assertEquals(100, json(0).get("m_code").getAsInt());
		assertEquals(1, json(1).get("m_code").getAsInt());
	}

	@Test
	public void deleteChooserTmpDirectoryClearsTheFolder() throws Exception {
		chooser.mkdirs();
		new File(chooser, "old.jpg").createNewFile();
		// A file inside must not keep the folder alive: the whole folder must be gone.
		AN_Gallery.DeleteChooserTmpDirectory();
		assertFalse(chooser.exists());
	}

	@Test
	public void takePictureFitsTheDataBitmapInto512() throws Exception {
		String photo = image("photo.png", 1024, 768);
		// This request has no EXTRA_OUTPUT, so camera() answers with photo.png decoded into the
		// data extra.
		AN_MediaStore.TakePicture(answers::add);
		Intent request = launch();
		answer(request, camera(request, photo, photo));
		AN_MediaStore.TakePicture(answers::add);
		// A cancelled capture is expected to answer with code 1.
		cancel(launch());

		// 1024x768 fitted into 512: the scale is 0.5, giving 512x384.
		assertEquals(512, decode(0, 0).getWidth());
		assertEquals(384, decode(0, 0).getHeight());
		assertEquals(1, json(1).get("m_code").getAsInt());
	}

	@Test
	public void takePicture2HandsTheCameraAFileProviderUri() throws Exception {
		String photo = image("photo.png", 20, 10);
		AN_MediaStore.TakePicture2(answers::add);
		Intent request = launch();
		answer(request, camera(request, photo, photo));
		AN_MediaStore.TakePicture2(answers::add);
		cancel(launch());
		// Replacing the app's pictures folder with a plain file leaves nowhere to create the photo
		// file; code 100 is expected from the third call.
		File folder = unity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		folder.delete();
		folder.createNewFile();
		AN_MediaStore.TakePicture2(answers::add);

		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		String name = output.getLastPathSegment();
		// The camera gets a FileProvider content URI under its pictures path rather than a file
		// URI.
		assertEquals("content://com.example.android.fileprovider/pictures/" + name, output.toString());
		assertTrue(name.startsWith("JPEG_") && name.endsWith(".jpg"));
		// 20x10 already fits within 512, so it comes back unscaled.
		assertEquals(20, decode(0, 0).getWidth());
		assertEquals(10, decode(0, 0).getHeight());
		assertEquals(1, json(1).get("m_code").getAsInt());
		assertEquals(100, json(2).get("m_code").getAsInt());
	}

	@Test
	public void stopAndStartCaptureToggleASurfaceViewBelowNestedLayouts() {
		// The SurfaceView sits two layouts deep, so the capture calls must search the view tree,
		// not only the content view's direct children.
		FrameLayout content = new FrameLayout(unity);
		LinearLayout nested = new LinearLayout(unity);
		SurfaceView player = new SurfaceView(unity);
		nested.addView(player);
		content.addView(nested);
		unity.setContentView(content);

		ScreenCapture.stopCapture(unity);
		// stopCapture must set FLAG_SECURE on the window, set bit 0x80 in the view's private
		// mSurfaceFlags and put the view on top.
		assertEquals(WindowManager.LayoutParams.FLAG_SECURE, unity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
		assertEquals(0x80, ReflectionHelpers.<Integer>getField(player, "mSurfaceFlags") & 0x80);
		assertTrue(player.isZOrderedOnTop());

		ScreenCapture.startCapture(unity);
		assertEquals(0, unity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
		assertEquals(0, ReflectionHelpers.<Integer>getField(player, "mSurfaceFlags") & 0x80);
		assertFalse(player.isZOrderedOnTop());
		// startCapture must clear all three and leave the surface asking for a translucent format.
		assertEquals(PixelFormat.TRANSLUCENT, shadowOf(player).getFakeSurfaceHolder().getRequestedFormat());
	}
}
