/*
 * Callbacks for a seek bar that report proposed times while seeking and the final time when
 * seeking stops.
 */
package com.jalnorio.seekbar;

import android.widget.SeekBar;

public interface SeekBarListener {

    void onSeekStarted(SeekBar seekBar, long proposedTime);
    void onProgressChanged(SeekBar seekBar,long proposedTime,boolean fromUser);
    void onSeekStopped(SeekBar seekBar, long time);
}
