/*
 * Toggles whether the current activity's window, and the first SurfaceView found under its content
 * view, may be captured in screenshots or screen recordings. Each public toggle posts its work to
 * the UI thread, changes the window's FLAG_SECURE flag, then calls setSecureDisplay with the
 * matching boolean. setSecureDisplay uses findSurfaceView's depth-first walk to locate the surface
 * and adjusts its secure flag, z-order and pixel format.
 */
package com.example.mylibrary;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ScreenCapture {
    public static void startCapture(final Activity activity) {
        Log.i("ScreenCapture", "Call startCapture");
        // runOnUiThread only calls the Thread's run method on the UI thread and never starts a new
        // thread; window flags and views must be changed from that thread.
        activity.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                setSecureDisplay(activity, false);
            }
        }));
    }

    public static void stopCapture(final Activity activity) {
        Log.i("ScreenCapture", "Call stopCapture");
        activity.runOnUiThread(new Thread(new Runnable() {
            @Override
            public void run() {
                activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE
                );
                setSecureDisplay(activity, true);
            }
        }));
    }

    public static void setSecureDisplay(Activity activity, boolean secure) {
        final ViewGroup parent = activity.findViewById(android.R.id.content);
        // The search starts at the first child of the content frame, so the layout root must be a
        // view group that contains the surface.
        SurfaceView surfaceView = findSurfaceView((ViewGroup) parent.getChildAt(0));
        surfaceView.setSecure(secure);

        // With secure true the surface is drawn on top of the window with a transparent format.
        // With false it goes back below the window, takes a translucent format and has its
        // media-overlay ordering cleared.
        surfaceView.setZOrderOnTop(secure);
        if (secure) {
            surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        } else {
            surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            surfaceView.setZOrderMediaOverlay(false);
        }
        Log.i("TAG", "setOverlayDetection: ");
    }

    /**
     * Pre-order depth-first search: returns the view itself if it is a SurfaceView, otherwise the
     * first match among its children in index order, or null when there is none.
     */
    public static SurfaceView findSurfaceView(View view) {
        if (view == null) return null;
        if (view instanceof SurfaceView) return (SurfaceView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            int count = group.getChildCount();
            for (int i = 0; i < count; ++i) {
                SurfaceView res = findSurfaceView(group.getChildAt(i));
                if (res != null) return res;
            }
        }
        return null;
    }
}
