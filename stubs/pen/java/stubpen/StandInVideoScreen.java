/*
 * Part of the screen stand-in (see StandInScreen): VideoView is a SurfaceView, so it gets the same holder.
 */
package stubpen;

import android.widget.VideoView;

import org.robolectric.annotation.Implements;

@Implements(VideoView.class)
public class StandInVideoScreen extends StandInScreen {
}
