/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, a decoder and renderer that cannot run here):
 * only the members this app calls, under the library's real names. It decodes nothing: its renderers take
 * the samples their sources give, and the player reports states and positions from them.
 */
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

/** Works its renderers every 10 ms on the main thread; the clock runs while every renderer is ready. */
final class ExoPlayerImpl implements ExoPlayer {
    private static final long WORK_INTERVAL_MS = 10;

    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * All work runs through the main thread's handler; the library's player does its work on its
     * own playback thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable work = new Runnable() {
        @Override
        public void run() {
            doSomeWork();
        }
    };
    private TrackRenderer[] renderers;
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long positionUs;
    private long lastTickMs;

    ExoPlayerImpl(int rendererCount) {
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void prepare(TrackRenderer... renderers) {
        this.renderers = renderers;
        setState(STATE_PREPARING);
        schedule();
    }

    @Override
    public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
        // Delivered at once on the caller's thread, the same as the blocking form; the library
        // queues the message for its playback thread.
        blockingSendMessage(target, messageType, message);
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            fail(e);
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            lastTickMs = SystemClock.elapsedRealtime();
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
                // Fires at once, right after the state callback; the library reports the commit
                // only after its playback thread has taken the change.
                listener.onPlayWhenReadyCommitted();
            }
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        positionUs = positionMs * 1000;
        if (renderers != null && state != STATE_IDLE) {
            for (TrackRenderer renderer : renderers) {
                renderer.seekTo(positionUs);
            }
            setState(STATE_BUFFERING);
            schedule();
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(work);
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        stop();
        if (renderers != null) {
            for (TrackRenderer renderer : renderers) {
                renderer.release();
            }
            renderers = null;
        }
    }

    @Override
    public long getCurrentPosition() {
        return positionUs / 1000;
    }

    /** The least buffered position of the renderers, in ms. */
    @Override
    public long getBufferedPosition() {
        if (renderers == null) {
            return 0;
        }
        long buffered = Long.MAX_VALUE;
        for (TrackRenderer renderer : renderers) {
            buffered = Math.min(buffered, renderer.getBufferedPositionUs());
        }
        return buffered == Long.MAX_VALUE ? 0 : buffered / 1000;
    }

    private void schedule() {
        handler.removeCallbacks(work);
        lastTickMs = SystemClock.elapsedRealtime();
        handler.postDelayed(work, WORK_INTERVAL_MS);
    }

    private void doSomeWork() {
        if (renderers == null || state == STATE_IDLE) {
            return;
        }
        try {
            if (state == STATE_PREPARING) {
                boolean prepared = true;
                for (TrackRenderer renderer : renderers) {
                    prepared &= renderer.prepare(positionUs);
                }
                if (prepared) {
                    setState(STATE_BUFFERING);
                }
            } else {
                long now = SystemClock.elapsedRealtime();
                if (state == STATE_READY && playWhenReady) {
                    // Position advances by wall-clock time, so a tick that comes 30 ms after the
                    // last adds 30000 µs; the library takes it from a renderer's media clock.
                    positionUs += (now - lastTickMs) * 1000;
                }
                lastTickMs = now;
                boolean ready = true;
                boolean ended = true;
                for (TrackRenderer renderer : renderers) {
                    renderer.doSomeWork(positionUs);
                    ready &= renderer.isReady() || renderer.isEnded();
                    ended &= renderer.isEnded();
                }
                setState(ended ? STATE_ENDED : ready ? STATE_READY : STATE_BUFFERING);
            }
        } catch (ExoPlaybackException e) {
            fail(e);
            return;
        }
        if (state != STATE_ENDED) {
            handler.postDelayed(work, WORK_INTERVAL_MS);
        }
    }

    private void fail(ExoPlaybackException e) {
        setState(STATE_IDLE);
        for (Listener listener : listeners) {
            listener.onPlayerError(e);
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            for (Listener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, newState);
            }
        }
    }
}
