package com.jalnorio.media;

/**
 * Playback position and duration callbacks; JalnorioVideoView hands one listener to both fragments.
 */
public interface MediaTimeListener {

    void onPositionChanged(long position);

    void onDurationChanged(long duration);
}
