/*
 * Turns screens into images and files. It draws a scroll view's full content onto a white bitmap,
 * re-encodes bitmaps as JPEG in memory, and writes them as JPEG files under PathConfig.imageDir.
 */
package com.mp.sharedandroid.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.ScrollView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures of screens, for sharing.
 */
public class BitmapUtils {

    /** The whole content of a scroll view, also the part scrolled out of sight. */
    public static Bitmap captureScrollView(ScrollView scrollView) {
        // Sums the children's heights, since the ScrollView's own height covers only the visible
        // part.
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        // Math.max(1, …) keeps a view that has not been laid out (width or height 0) from making
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, scrollView.getWidth()), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Painted white first, so transparent areas do not come out black in a JPEG.
        canvas.drawColor(Color.WHITE);
        scrollView.draw(canvas);
        return bitmap;
    }

    /** The picture as a JPEG of quality 80. */
    public static Bitmap compressBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        byte[] bytes = out.toByteArray();
        // Returns a new bitmap decoded from the JPEG bytes, with JPEG artifacts; the input bitmap
        // is left as it is.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Saves the picture as <image folder>/<title>.jpg and returns its path, or null when it cannot. */
    public static String saveBitmapToSdcard(Bitmap bitmap, String title) {
        File dir = new File(PathConfig.imageDir);
        // The result of mkdirs is ignored; a folder that cannot be made shows up as the
        // IOException below.
        dir.mkdirs();
        // Saving again under the same title overwrites the earlier file.
        File file = new File(dir, title + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
