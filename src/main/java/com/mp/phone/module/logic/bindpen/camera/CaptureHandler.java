/*
 * Runs on the main looper. The constructor starts the preview and asks CameraManager for one frame
 * tagged decode. Each decode message crops the centre of the frame and tries to read a code. On
 * success it hands the result to ScanPenCodeActivity and the loop stops; on failure it requests
 * another frame. quit sets running to false and clears pending messages, so frames that arrive
 * late are ignored.
 */
package com.mp.phone.module.logic.bindpen.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mp.phone.R;
import com.mp.phone.module.logic.bindpen.ScanPenCodeActivity;

/**
 * Starts the preview and reads frame after frame until a code is found in the middle of one; the code
 * goes to the scan screen. restart_preview starts reading again.
 */
public class CaptureHandler extends Handler {
    private final ScanPenCodeActivity activity;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Once quit sets it to false, it stays false; this handler has no way to resume.
     */
    private boolean running = true;

    public CaptureHandler(ScanPenCodeActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        CameraManager.getInstance().startPreview();
        requestFrame();
    }

    private void requestFrame() {
        CameraManager.getInstance().requestPreviewFrame(this, R.id.decode);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.restart_preview) {
            CameraManager.getInstance().startPreview();
            requestFrame();
        } else if (message.what == R.id.decode) {
            Result result = decode((byte[]) message.obj, message.arg1, message.arg2);
            if (result != null) {
                activity.onScanResult(result);
            } else {
                requestFrame();
            }
        }
    }

    /** Looks for a code in the centre previewWidth x previewHeight of the frame (the whole frame without a size). */
    private Result decode(byte[] frame, int width, int height) {
        // For example, previewWidth 400 on a 640-wide frame gives cropWidth 400 and a left edge at
        // (640-400)/2 = 120. A size larger than the frame is capped at the frame's size.
        int cropWidth = CameraManager.previewWidth > 0 ? Math.min(CameraManager.previewWidth, width) : width;
        int cropHeight = CameraManager.previewHeight > 0 ? Math.min(CameraManager.previewHeight, height) : height;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, width, height,
                (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            // Reset after every attempt, so reader state from one frame never carries into the
            // next.
            reader.reset();
        }
    }

    public void quit() {
        running = false;
        removeMessages(R.id.decode);
        removeMessages(R.id.restart_preview);
        CameraManager.getInstance().stopPreview();
    }
}
