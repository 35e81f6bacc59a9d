/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, a decoder and renderer that cannot run here):
 * only the members this app calls, under the library's real names. It decodes nothing: its renderers take
 * the samples their sources give, and the player reports states and positions from them.
 */
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    /** True once the renderer knows its tracks. */
    protected abstract boolean prepare(long positionUs) throws ExoPlaybackException;

    protected abstract void doSomeWork(long positionUs) throws ExoPlaybackException;

    protected abstract boolean isReady();

    protected abstract boolean isEnded();

    protected abstract void seekTo(long positionUs);

    protected abstract long getBufferedPositionUs();

    protected abstract void release();

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
