/*
 * A process-wide singleton: init creates it once, and getInstance returns null before that. Calls
 * must run in the order openDriver, then startPreview, then requestPreviewFrame once for each
 * frame wanted, and end with stopPreview or close. The previewing flag means a repeated start or
 * stop does nothing, and close releases the camera so a later openDriver opens it again.
 */
package com.mp.phone.module.logic.bindpen.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The back camera while the pen's code is scanned: it shows the preview and hands single preview frames
 * (NV21) to a handler.
 */
public class CameraManager {
    /** The size, in preview pixels, of the part of a frame that is searched for a code. */
    public static int previewWidth;
    /**
     * When either size is 0, CaptureHandler uses the whole frame along that side.
     */
    public static int previewHeight;

    private static CameraManager instance;

    private Camera camera;
    private boolean previewing;

    private CameraManager() {
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new CameraManager();
        }
    }

    public static CameraManager getInstance() {
        return instance;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; that case becomes an IOException here.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
    }

    /** The preview size: x the long side, y the short one. */
    public Point getCameraResolution() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Sorted by length rather than by orientation: a 640x480 preview and a 480x640 preview
        // both give (640, 480).
        return new Point(Math.max(size.width, size.height), Math.min(size.width, size.height));
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            // Clears any pending one-shot callback, so no frame is delivered after the preview
            // stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next frame goes to handler as message what, with the frame size in arg1 and arg2. */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null && previewing) {
            // A one-shot callback delivers a single frame, so each further frame needs a new
            // request. Nothing is requested while the preview is stopped.
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
                }
            });
        }
    }

    public void close() {
        if (camera != null) {
            stopPreview();
            camera.release();
            // Setting it to null lets a later openDriver open the camera again.
            camera = null;
        }
    }
}
