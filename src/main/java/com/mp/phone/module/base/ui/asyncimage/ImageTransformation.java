/*
 * Contract for turning a source bitmap into a resized or reshaped bitmap.
 */
package com.mp.phone.module.base.ui.asyncimage;

import android.graphics.Bitmap;

public interface ImageTransformation {
  Bitmap transform(Bitmap source, int width, int height);
  Bitmap transform(Bitmap source, ImageShapes.ImageShape shape);
}
