/*
 * Extends the generic player fragment with a background image, play/pause icon updates and
 * buffering speed text. It also sizes the controller for the current orientation. Views are bound
 * after the superclass binds its own. The fullScreenController that JalnorioVideoView registers
 * decides the controller height.
 */
package com.jalnorio.mediaplayer;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

public class JalnorioMediaPlayerJSONFragment extends VideoPlayerFragment {


    private ImageView backgroundImage;

    @Override
    @SuppressLint("WrongViewCast")
    public void bindViews() {
        // Runs the superclass binding first so rootView is available for the lookup below.
        super.bindViews();
        backgroundImage = (ImageView) rootView.findViewById(com.jalnorio.mooc.mediaplayer.R.id.backgroundView);
    }


    @Override
    public void onControllerUpdated() {
        // Returns without doing anything while the views or the player are not yet available.
        if (playPauseButton == null || player == null)
            return;
        if (player.isPlaying()) {
            playPauseButton.setImageResource(com.jalnorio.mooc.mediaplayer.R.drawable.pause_new);
        } else {
            playPauseButton.setImageResource(com.jalnorio.mooc.mediaplayer.R.drawable.play_new);
        }
    }

    public void adjustLayoutForOrientation() {
        ViewGroup.LayoutParams params = controllerView.getLayoutParams();
        // Full screen gives a 50 dp controller and otherwise 60 dp. This needs
        // fullScreenController and player to be set, as bindFragments arranges.
        if (fullScreenController.isFullScreen()) {
            params.height = (int) getResources().getDimension(com.jalnorio.mooc.mediaplayer.R.dimen.player_50_dp);
            if (player.isPlaying()) {
                playPauseButton.setImageResource(com.jalnorio.mooc.mediaplayer.R.drawable.pause_new);
            } else {
                playPauseButton.setImageResource(com.jalnorio.mooc.mediaplayer.R.drawable.play_new);
            }
        } else {
            params.height = (int) getResources().getDimension(com.jalnorio.mooc.mediaplayer.R.dimen.player_60_dp);
            if (player.isPlaying()) {
                playPauseButton.setImageResource(com.jalnorio.mooc.mediaplayer.R.drawable.pause_new);
            } else {
                playPauseButton.setImageResource(com.jalnorio.mooc.mediaplayer.R.drawable.play_new);
            }
        }
        // Reassigning the params makes the view apply the changed height.
        controllerView.setLayoutParams(params);
    }

    @Override
    public void updateBufferText() {
        if (null != downloadSpeedText) {
            if (null != player && player.getState() == MediaPlayer2.State.Buffering) {
                // The download speed is shown only while buffering and on API 16 or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    downloadSpeedText.setText(formatSpeed(player.getDownloadSpeed()));
                }
            }
            if (null != player && player.getState() == MediaPlayer2.State.Preparing) {
            }
        }
    }


    public void setBackground(final Bitmap bitmap) {
        // post runs the change on the UI thread, so the bitmap can be supplied from any thread.
        backgroundImage.post(new Runnable() {
            @Override
            public void run() {
                backgroundImage.setImageBitmap(bitmap);
            }
        });
    }

}
