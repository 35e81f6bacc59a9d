/*
 * Drives VideoActivity on the stub server's meta.json end to end. It waits for playback past 1.5
 * s, reads the controller's times and quality label, seeks, then picks another quality from the
 * popup list. The renderer's firstRenderedTimeUs tells, in microseconds, where each start really
 * began.
 */
package com.jalnorio.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.ServerRule;
import com.mp.phone.Waits;
import com.mp.phone.module.logic.video.VideoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    @Rule
    public final ServerRule stub = new ServerRule();

    @Test
    public void playlistPlaysSeeksToAKeyframeAndChangesQuality() throws Exception {
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("url", "videos/u1/meta.json")).setup().get();
        VideoPlayerFragment screen = (VideoPlayerFragment) activity.getFragmentManager().findFragmentById(R.id.json_fragment);
        MediaPlayerEngine player = (MediaPlayerEngine) screen.getPlayer();
        // Waiting past 1500 ms makes the current time at least "00:01" for the check below.
        Waits.until("playing", () -> player.getState() == MediaPlayer2.State.PLAYING && player.getCurrentPosition() > 1500);
        screen.showController();
        TextView total = (TextView) screen.getView().findViewById(R.id.mediacontroller_time_total);
        TextView current = (TextView) screen.getView().findViewById(R.id.mediacontroller_time_current);
        assertEquals("00:25", total.getText().toString());
        assertTrue(current.getText().toString().matches("00:0[1-9]"));
        assertEquals("360P", ((Button) screen.getView().findViewById(R.id.mediacontroller_quality_level)).getText().toString());
        // Playback from the start renders its first frame at time 0.
        assertEquals(0, ((com.google.android.exoplayer.MediaCodecVideoTrackRenderer) player.videoRenderer).firstRenderedTimeUs);

        // Seeking to 12.5 s restarts from the keyframe before it, so the first rendered frame is
        // at 12,000,000 µs, half a second early.
        player.seekTo(12500);
        Waits.until("played from the keyframe", () -> player.getState() == MediaPlayer2.State.PLAYING
                && ((com.google.android.exoplayer.MediaCodecVideoTrackRenderer) player.videoRenderer).firstRenderedTimeUs >= 0);
        assertEquals(12_000_000, ((com.google.android.exoplayer.MediaCodecVideoTrackRenderer) player.videoRenderer).firstRenderedTimeUs);

        screen.getView().findViewById(R.id.view_definition).performClick();
        // The quality menu opens as a popup window, found through the shadow application as the
        // latest one shown.
        ListView levels = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_menu);
        assertEquals(2, levels.getAdapter().getCount());
        long before = player.getCurrentPosition();
        // Item 0 is 720P, and afterwards the source's segment loader reports it as level 0.
        levels.performItemClick(null, 0, 0);
        Waits.until("720P playing", () -> player.getState() == MediaPlayer2.State.PLAYING
                && ((com.google.android.exoplayer.MediaCodecVideoTrackRenderer) player.videoRenderer).firstRenderedTimeUs >= 0);
        assertEquals("720P", player.getTrackNames()[player.getSelectedTrack()]);
        // The switch keeps the position: basePosition is within 200 ms of the time read before the
        // click.
        assertTrue(Math.abs(player.basePosition - before) < 200);
        assertEquals(0, player.sampleSource.segmentLoader.level);
        long resumedAt = ((com.google.android.exoplayer.MediaCodecVideoTrackRenderer) player.videoRenderer).firstRenderedTimeUs / 1000;
        // The new level's first frame, in ms, lies at basePosition or up to a second before it, so
        // it too starts from a keyframe.
        assertTrue(resumedAt <= player.basePosition && resumedAt > player.basePosition - 1000);
    }
}
