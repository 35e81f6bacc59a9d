/*
 * Keeps the engine's surface in step with a SurfaceHolder's lifecycle: creation and every change
 * pass the holder's current surface to the engine, and destruction clears it with null.
 */
package com.jalnorio.mediaplayer;

import android.view.SurfaceHolder;

/**
 * Gives the engine the surface to draw on, and takes it back when the surface goes.
 */
class SurfaceCallback implements SurfaceHolder.Callback {
    final MediaPlayerEngine engine;

    SurfaceCallback(MediaPlayerEngine engine) {
        this.engine = engine;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        engine.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        engine.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        engine.setSurface(null);
    }
}
