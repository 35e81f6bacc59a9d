/*
 * Hosts a video player inside an Android fragment, with an on-screen controller, touch gestures,
 * and speed and definition menus. The fragment creates a MediaPlayer2 in onCreate, binds the
 * inflated views in bindViews, and reacts to player callbacks, mostly in onStateChanged, by
 * refreshing the loading tip, progress, cover and network tip. A weakly held Handler drives the
 * repeating jobs: the buffering text, the progress refresh and the controller auto-hide. Touches
 * on the root view seek on horizontal drags and change brightness or volume on vertical drags.
 * Network type and the mobile-data flag decide whether the player may auto play.
 */
package com.jalnorio.mediaplayer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalnorio.config.Config;
import com.jalnorio.download.DownloadState;
import com.jalnorio.seekbar.SeekBarListener;
import com.jalnorio.media.AnnProgress;
import com.jalnorio.media.MediaTimeListener;
import com.jalnorio.media.segment.Segment;
import com.jalnorio.mooc.mediaplayer.R;
import com.jalnorio.view.MenuPopupWindow;
import com.jalnorio.view.VerticalProgressBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment that owns a MediaPlayer2 and listens to it, and also receives layout changes of its
 * root view and clicks on the speed, definition and back controls. Its own SeekBarListener and
 * MediaTimeListener methods do nothing; events are passed on through the separately set
 * seekListener and mediaListener instead.
 */
public class VideoPlayerFragment extends Fragment implements View.OnClickListener, View.OnLayoutChangeListener, SeekBarListener, MediaTimeListener, MediaPlayer2.Listener {
    /**
     * Message codes for PlayerHandler. Each code is removed and re-sent on its own, so the three
     * jobs never cancel one another.
     */
    static final int AUTO_HIDE = 3;
    static final int UPDATE_PROGRESS = 2;
    static final int UPDATE_BUFFER_TEXT = 1;
    private AnnProgress annProgress;
    private Button speedButton;
    protected ImageButton playPauseButton;
    protected TextView subtitleText;
    protected TextView currentTimeText;
    protected TextView totalTimeText;
    private ImageView backButton;
    private FrameLayout rightFrame;
    private FrameLayout leftFrame;
    private TextView rightText;
    /**
     * Read again from AudioManager at the start of every adjustVolume call, so the -1 start value
     * is never used in arithmetic.
     */
    private int currentVolume = -1;
    private TextView leftText;
    private ImageView rightIcon;
    private ImageView leftIcon;
    private ImageView changeAudioIcon;
    private ImageView maxAudioIcon;
    private ImageView noAudioIcon;
    private TextView titleText;
    private AudioManager audioManager;
    private int maxVolume;
    private Button definitionButton;

    private ListView speedList;
    private ListView definitionList;
    private TextView volumeText;
    private VerticalProgressBar volumeProgress;
    protected FullScreenController fullScreenController;
    private float touchStartX;
    private float touchStartY;
    /**
     * Seek position in whole seconds, kept as text. onStopTrackingTouch sets it (for example "30"
     * after a seek to 30000 ms), and non-user progress changes use it as the start of a segment.
     */
    private String seekTime;
    /**
     * Minimum per-axis movement, in pixels, before a move event counts as a gesture. Axes at or
     * under this value are ignored when choosing the intent.
     */
    private int touchSlop = 54;

    /**
     * Empty on purpose; duration reaches outside code only through mediaListener in
     * onStateChanged.
     */
    @Override
    public void onPositionChanged(long ms) {

    }

    @Override
    public void onDurationChanged(long ms) {

    }

    /**
     * Each flag is set when its popup opens and cleared by that popup's dismiss listener, so a
     * second tap while a menu is open does not build a second popup.
     */
    boolean speedMenuShowing;
    boolean definitionMenuShowing;
    /**
     * External receivers. seekListener gets start, change and stop events from the seek bar;
     * mediaListener gets the duration once the player reaches Prepared.
     */
    SeekBarListener seekListener;
    MediaTimeListener mediaListener;

    /**
     * May be called at any time; a null listener just turns the duration callback off.
     */
    public void setMediaListener(MediaTimeListener listener){
        this.mediaListener=listener;
    }
    public void setSeekBarListener(SeekBarListener listener){
        this.seekListener=listener;
    }
    @Override
    public void onSeekStarted(SeekBar seekBar, long max) {

    }

    @Override
    public void onSeekStopped(SeekBar seekBar, long max) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, long max, boolean fromUser) {

    }

    private MenuPopupWindow speedPopup;
    private MenuPopupWindow definitionPopup;


    /**
     * Supplied by the host. When none is set, updateFullScreenLayout hides the full-screen button.
     */
    public interface FullScreenController {
        boolean isFullScreen();

        void toggleFullScreen();
    }

    /**
     * Told about each view that changes visibility, so one show or hide can call it twice: once
     * for the controller and once for the title bar.
     */
    public interface ControllerVisibilityListener {
        void onControllerHidden();

        void onControllerShown();
    }

    /**
     * Handles touches on the root view. Each touch-down toggles the controller, and later move
     * events choose between seeking and a brightness or volume change. Positions for seeking are
     * kept scaled by 200 so that one pixel of horizontal drag means 200 ms.
     */
    class GestureTouchListener implements View.OnTouchListener {

        /**
         * Scaled touch-down point and player position, captured on ACTION_DOWN. Every later seek
         * target is measured from them, not from the previous move event.
         */
        float downX;
        float downY;
        long downPosition;
        boolean horizontalSeek;

        float moveX;
        float moveY;
        /**
         * Last computed seek target in milliseconds, clamped to the range 0 through the duration.
         */
        long seekTarget;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float currentX = event.getX();
            float currentY = event.getY();

            // Without a player, no branch runs, but the touch is still consumed.
            MediaPlayer2 player = getPlayer();
            if (player != null) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int intx = (int) event.getX();
                        int inty = (int) event.getY();

                        touchStartX = intx;
                        touchStartY = inty;

                        // A tap hides a visible controller, dismissing any open menu first, or
                        // shows a hidden one. So every touch-down flips the controller, including
                        // the start of a drag.
                        if (controllerView != null && surfaceView != null) {
                            if (controllerView.getVisibility() == View.VISIBLE) {
                                if (speedPopup != null) {
                                    speedPopup.dismiss();
                                }
                                if (definitionPopup != null) {
                                    definitionPopup.dismiss();
                                }
                                hideController();
                            } else {
                                showController();
                            }
                        }
                        // Positions are scaled by 200 so that the horizontal drag distance is used as milliseconds of seek
                        downX = event.getX() * 200;
                        downY = event.getY() * 200;
                        // Base for the seek: a later drag of dx scaled units moves the target to
                        // downPosition + dx.
                        downPosition = player.getCurrentPosition();
                        horizontalSeek = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        //detect user intent
                        float gestureMotionX = currentX - touchStartX;
                        float gestureMotionY = currentY - touchStartY;
                        float gestureXMovementAbsolute = Math.abs(gestureMotionX);
                        float gestureYMovementAbsolute = Math.abs(gestureMotionY);

                        boolean verticalIntent = false;
                        // Intent rules: if both axes pass touchSlop, the larger one wins. If only
                        // Y passes, the intent is vertical; if only X passes, it is horizontal.
                        // Otherwise the event is dropped. For example, dx=60 and dy=80 gives
                        // vertical, while dx=60 and dy=30 gives horizontal.
                        if (gestureXMovementAbsolute > touchSlop && gestureYMovementAbsolute > touchSlop) {
                            if (gestureXMovementAbsolute < gestureYMovementAbsolute) {
                                verticalIntent = true;
                            }
                        } else {
                            if (gestureXMovementAbsolute < touchSlop && gestureYMovementAbsolute > touchSlop) {
                                verticalIntent = true;
                            } else {
                                if (gestureXMovementAbsolute > touchSlop && gestureYMovementAbsolute < touchSlop) {
                                    verticalIntent = false;
                                } else {
                                    // Leaving here skips the touchStart update at the end, so
                                    // small moves add up against the same start point until one
                                    // axis passes touchSlop.
                                    break;
                                }
                            }
                        }

                        //horizontal motion seeks, vertical motion adjusts brightness (right half) or volume (left half)
                        if (!verticalIntent) {
                            moveX = event.getX() * 200;
                            moveY = event.getY() * 200;
                            // Horizontal seek locks in once the scaled X travel reaches 300 (1.5
                            // px) and is larger than the scaled Y travel. After that, later moves
                            // keep updating the target without re-testing.
                            if (!horizontalSeek && Math.abs(moveX - downX) >= 300 && Math.abs(moveX - downX) > Math.abs(moveY - downY)
                                    && surfaceView != null) {
                                horizontalSeek = true;
                            }

                            if (horizontalSeek) {
                                // Example: down at 10000 ms and a drag of 50 px to the right gives
                                // 10000 + 50*200 = 20000 ms, capped at the duration. A drag to the
                                // left below zero becomes 0.
                                seekTarget = (long) (Math.min(player.getDuration(), Math.max(0.0F, downPosition + moveX - downX)));
                                if (moveX > downX) {
                                    if (rightFrame != null && surfaceView != null) {
                                        rightFrame.setVisibility(View.VISIBLE);
                                        leftFrame.setVisibility(View.INVISIBLE);
                                        rightText.setText(formatTime((int) seekTarget) + "/" + formatTime((int) player.getDuration()));
                                    }
                                } else {
                                    if (leftFrame != null && surfaceView != null) {
                                        leftFrame.setVisibility(View.VISIBLE);
                                        rightFrame.setVisibility(View.INVISIBLE);
                                        leftText.setText(formatTime((int) seekTarget) + "/" + formatTime((int) player.getDuration()));
                                    }
                                }

                                // Restarts the auto-hide timer, so the controller stays up while
                                // the preview frame is shown.
                                showController();
                            }
                        } else {
                            // Reached only after Y passed touchSlop, so this test always holds at
                            // this point.
                            if (Math.abs(gestureMotionY) > 10) {
                                int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                                // Scales pixels to a fraction. A 60 px upward move gives
                                // gestureMotionY -60 and intentAmount -0.06, so the sign flip
                                // below raises brightness or volume by 0.06 of full range.
                                float intentAmount = 0.001f * gestureMotionY;
                                if (currentX > screenWidth / 2) {
                                    adjustBrightness(-intentAmount);
                                } else {
                                    adjustVolume(-intentAmount);
                                }
                            }

                        }
                        // Later moves are measured from this event, so the vertical adjustment
                        // works in steps and does not re-apply the whole travel each time.
                        touchStartX = currentX;
                        touchStartY = currentY;
                        break;
                    case MotionEvent.ACTION_UP:
                        // On release, the volume indicator is hidden and the scaled end point is
                        // taken. The seek is applied only if it was locked in and the drag reached
                        // 1000 scaled units (5 px).
                        hideVolumeViews();
                        touchStartX = 0;
                        touchStartY = 0;
                        moveX = event.getX() * 200;
                        moveY = event.getY() * 200;

                        // The same clamp as during the move, applied to the final position;
                        // seekCallback hears the same milliseconds passed to seekTo.
                        if (horizontalSeek && Math.abs(moveX - downX) >= 1000) {
                            seekTarget = (long) (Math.min(player.getDuration(), Math.max(0.0F, downPosition + moveX - downX)));
                            seekTo((int) seekTarget);
                            if (seekCallback != null) {
                                seekCallback.onSeekTo((int) seekTarget);
                            }
                        }
                        // Both preview frames are hidden on every release, whether or not a seek
                        // happened.
                        if (leftFrame != null || rightFrame != null) {
                            leftFrame.setVisibility(View.INVISIBLE);
                            rightFrame.setVisibility(View.INVISIBLE);
                        }
                        break;
                }
            }
            // Always consumes the touch, so the view keeps receiving the move and up events of the
            // gesture.
            return true;
        }
    }

    /**
     * Shows the loading view before seeking. onStateChanged hides it again once the player leaves
     * the Buffering and Preparing states.
     */
    public void seekTo(int time) {
        loadingView.setVisibility(View.VISIBLE);
        player.seekTo(time);
    }

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Uses integer division to keep two decimals before the final division by 100.0. For 1234567:
     * 123456700/1000/1000 = 123, shown as "1.23MB/s". For 1500: 150000/1000 = 150, shown as
     * "1.5KB/s". Exactly 1000 stays "1000B/s".
     */
    public static String formatSpeed(long speed) {
        if (speed > 1000000) {
            return speed * 100 / 1000 / 1000 / 100.0 + "MB/s";
        } else if (speed > 1000) {
            return speed * 100 / 1000 / 100.0 + "KB/s";
        } else {
            return speed + "B/s";
        }
    }

    /**
     * Called whenever the network info, the mobile-data flag or the player state changes, so
     * autoPlay and the tip follow all three.
     */
    protected void updatePlaybackForNetwork() {
        if (player != null) {
            // Auto play is on only with an active Wi-Fi network or when mobile data is allowed. The
            // tip is refreshed even when there is no player.
            if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || mobileDataAllowed)) {
                player.setAutoPlay(true);
            } else {
                player.setAutoPlay(false);
            }
        }
        updateNetworkTip();
    }

    /**
     * networkInfo is the active network read by refreshNetworkInfo; null means no connection,
     * which turns auto play off.
     */
    protected boolean mobileDataAllowed;
    protected NetworkInfo networkInfo;

    /**
     * Needs connectivityManager, which onCreate sets just before the first call.
     */
    void refreshNetworkInfo() {
        networkInfo = connectivityManager.getActiveNetworkInfo();
        updatePlaybackForNetwork();
    }

    /**
     * Takes effect at once: Wi-Fi is not required, so auto play can turn on over mobile data.
     */
    public void setMobileDataAllowed(boolean flag) {
        mobileDataAllowed = flag;
        updatePlaybackForNetwork();
    }

    protected ConnectivityManager connectivityManager;

    /**
     * Order matters here. The player and handler exist before any view binding, bindViews relies
     * on the player for setDisplay, and refreshNetworkInfo must run after the player exists so
     * that setAutoPlay reaches it. formatter is needed by formatTime.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = MediaPlayer2.Factory.create(getActivity());
        player.setListener(this);
        handler = new PlayerHandler(this);
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());


        audioManager = (AudioManager) getActivity().getSystemService(getActivity().AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        refreshNetworkInfo();
    }

    /**
     * Releases the player created in onCreate before the fragment goes away.
     */
    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }

    public MediaPlayer2 getPlayer() {
        return player;
    }

    public void setFullScreenController(FullScreenController fullScreenController) {
        this.fullScreenController = fullScreenController;
        updateFullScreenLayout();
    }

    /**
     * Holds the fragment only weakly, so queued delayed messages do not keep a destroyed fragment
     * alive; messages arriving after it is collected are ignored.
     */
    private static class PlayerHandler extends Handler {
        private final WeakReference ownerRef;

        PlayerHandler(VideoPlayerFragment fragment) {
            ownerRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerFragment owner = (VideoPlayerFragment) ownerRef.get();
            if (ownerRef.get() == null) {
                return;
            } else {
                switch (msg.what) {
                    // The buffer text repeats every second only while the loading view is visible
                    // and the player is Buffering or Preparing. Otherwise pending copies are
                    // removed and the loop ends until onStateChanged starts it again.
                    case UPDATE_BUFFER_TEXT:
                        owner.updateBufferText();
                        if (owner.downloadSpeedText != null && owner.loadingView != null &&
                                owner.loadingView.getVisibility() == View.VISIBLE &&
                                owner.player != null && (owner.player.getState() == MediaPlayer2.State.Buffering
                                || owner.player.getState() == MediaPlayer2.State.Preparing)) {
                            msg = obtainMessage(UPDATE_BUFFER_TEXT);
                            sendMessageDelayed(msg, 1000);
                        } else {
                            removeMessages(UPDATE_BUFFER_TEXT);
                        }
                        break;
                    // The progress refresh continues only while the controller is visible, no drag
                    // is in progress, and the player is Playing, Paused or Buffering.
                    case VideoPlayerFragment.UPDATE_PROGRESS:
                        long pos = owner.updateProgress();
                        if (!owner.seeking && owner.controllerView != null
                                && owner.controllerView.getVisibility() == View.VISIBLE && owner.player != null
                                && (owner.player.getState() == MediaPlayer2.State.PLAYING
                                || owner.player.getState() == MediaPlayer2.State.Paused
                                || owner.player.getState() == MediaPlayer2.State.Buffering)) {
                            msg = obtainMessage(UPDATE_PROGRESS);
                            // Aligns the next refresh to the next whole second of playback. At
                            // position 12345 ms, the delay is 1000 - 345 = 655 ms, so the clock
                            // text changes close to 13000 ms.
                            sendMessageDelayed(msg, 1000 - (pos % 1000));
                        }
                        break;
                    // Fired by showControllerFor after its wait. It hides the controller and
                    // closes any menu left open.
                    case VideoPlayerFragment.AUTO_HIDE:
                        owner.hideController();
                        if (owner.speedPopup != null) {
                            owner.speedPopup.dismiss();
                        }
                        if (owner.definitionPopup != null) {
                            owner.definitionPopup.dismiss();
                        }
                }
            }
        }
    }

    /**
     * Created in onCreate and released in onDestroy. Most methods check it for null because they
     * can run before or after that window.
     */
    protected MediaPlayer2 player;
    protected PlayerHandler handler;
    protected FrameLayout rootView;

    protected SurfaceView surfaceView;

    protected View loadingView;

    protected TextView downloadSpeedText;

    protected TextView prepareFailedText;

    protected TextView networkInfoText;

    /**
     * Does nothing until onCreateView has inflated rootView. It looks up every control and wires
     * the listeners; many later methods check these view fields for null because an id may be
     * missing from the layout.
     */
    public void bindViews() {
        if (rootView == null) {
            return;
        }

        // Every size change of the root view re-runs updateVideoSize, so rotation and resizing
        // refit the video.
        rootView.addOnLayoutChangeListener(this);

        surfaceView = (SurfaceView) rootView.findViewById(R.id.surfaceView);
        if (player != null) {
            // Sends video output to this surface; the player already exists because onCreate ran
            // first.
            player.setDisplay(surfaceView.getHolder());
        }
        loadingView = rootView.findViewById(R.id.loadingView);
        downloadSpeedText = (TextView) rootView.findViewById(R.id.download_speed);
        prepareFailedText = (TextView) rootView.findViewById(R.id.prepare_failed);
        networkInfoText = (TextView) rootView.findViewById(R.id.network_info);

        backgroundView = rootView.findViewById(R.id.backgroundView);

        controllerView = rootView.findViewById(R.id.mediacontroller);

        totalTimeText = (TextView) rootView.findViewById(R.id.mediacontroller_time_total);
        currentTimeText = (TextView) rootView.findViewById(R.id.mediacontroller_time_current);
        subtitleText = (TextView) rootView.findViewById(R.id.subtitle);
        playPauseButton = (ImageButton) rootView.findViewById(R.id.mediacontroller_play_pause);

        seekBar = (SeekBar) rootView.findViewById(R.id.mediacontroller_seekbar);
        qualityButton = (Button) rootView.findViewById(R.id.mediacontroller_quality_level);
        fullscreenButton = (ImageButton) rootView.findViewById(R.id.mediacontroller_fullscreen);
        titleView = rootView.findViewById(R.id.title_controll_view);
        backButton = (ImageView) rootView.findViewById(R.id.back_to);
        backButton.setOnClickListener(this);
        titleText = (TextView) rootView.findViewById(R.id.course_title);
        leftFrame = (FrameLayout) rootView.findViewById(R.id.left_frame);
        rightFrame = (FrameLayout) rootView.findViewById(R.id.right_frame);
        leftText = (TextView) rootView.findViewById(R.id.left_tv);
        rightText = (TextView) rootView.findViewById(R.id.right_tv);
        rightIcon = (ImageView) rootView.findViewById(R.id.right);
        leftIcon = (ImageView) rootView.findViewById(R.id.left);
        speedButton = (Button) rootView.findViewById(R.id.speed);
        // The speed control is only offered when Config.speedControlEnabled is set; otherwise the
        // button is removed from the layout.
        if (Config.speedControlEnabled) {
            speedButton.setOnClickListener(this);
        } else {
            speedButton.setVisibility(View.GONE);
        }

        definitionButton = (Button) rootView.findViewById(R.id.view_definition);
        definitionButton.setOnClickListener(this);
        seekInfoText = (TextView) rootView.findViewById(R.id.seekInfo);

        annProgress = (AnnProgress) rootView.findViewById(R.id.progress1);
        noAudioIcon = (ImageView) rootView.findViewById(R.id.no_audio);
        changeAudioIcon = (ImageView) rootView.findViewById(R.id.change_audio);
        maxAudioIcon = (ImageView) rootView.findViewById(R.id.max_audio);
        volumeText = (TextView) rootView.findViewById(R.id.vol_tv);
        volumeProgress = (VerticalProgressBar) rootView.findViewById(R.id.ver_progress);

        // The root view gets the gesture handler. The controller and title bar below consume their
        // own touches, so taps on them keep the controller visible instead of toggling it.
        rootView.setOnTouchListener(new GestureTouchListener());
        if (controllerView != null) {
            controllerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showController();
                    return true;
                }
            });
        }
        if (titleView != null) {
            titleView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    showController();
                    return true;
                }
            });
        }
        if (playPauseButton != null) {
            // Toggles play or pause and restarts the auto-hide timer; nothing happens without a
            // player.
            playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (player != null) {
                        if (player.isPlaying()) {
                            player.pause();
                        } else {
                            player.start();
                        }
                        showController();
                    }
                }
            });
        }

        if (seekBar != null) {
            if (seekBar instanceof SeekBar) {
                ((SeekBar) seekBar).setOnSeekBarChangeListener(seekBarListener);
            }
            // Progress is kept in thousandths of the duration. updateProgress and the seek bar
            // listener both rely on this scale of 1000.
            seekBar.setMax(1000);
        }

        if (fullscreenButton != null) {
            // Lets the host switch modes first, then refreshes the button icon and controller
            // height to match, and hides the controller.
            fullscreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fullScreenController != null) {
                        fullScreenController.toggleFullScreen();
                        updateFullScreenLayout();
                        hideController();
                    }
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the container adds the returned view. bindViews runs here so
        // the controls exist before any callback uses them.
        rootView = (FrameLayout) inflater.inflate(R.layout.json_player, container, false);
        bindViews();
        return rootView;
    }

    public void setTitle(String musicName) {
        if (titleText != null) {
            titleText.setText(musicName);
        }
    }

    /**
     * Expected to hold whole seconds as decimal text, because onProgressChanged parses it with
     * Long.parseLong.
     */
    public void setSeekTime(String seekTime) {
        this.seekTime = seekTime;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateFullScreenLayout();
    }

    /**
     * Reads controllerView's layout params first, so it expects bindViews to have found the
     * controller. Full screen uses the player_60_dp height and the restore icon; otherwise it uses
     * player_50_dp, the full-screen icon, and hides the title bar.
     */
    public void updateFullScreenLayout() {
        ViewGroup.LayoutParams params = controllerView.getLayoutParams();
        if (fullscreenButton != null) {
            if (fullScreenController != null) {
                fullscreenButton.setVisibility(View.VISIBLE);
                if (fullScreenController.isFullScreen()) {
                    // The height is changed on the params object returned by getLayoutParams. No
                    // setLayoutParams call follows here.
                    params.height = (int) (getActivity().getResources()
                            .getDimension(R.dimen.player_60_dp));
                    fullscreenButton.setImageResource(R.drawable.restore_new);

                } else {
                    titleView.setVisibility(View.INVISIBLE);
                    params.height = (int) (getActivity().getResources()
                            .getDimension(R.dimen.player_50_dp));
                    fullscreenButton.setImageResource(R.drawable.fullscreen_new);
                }
            } else {
                fullscreenButton.setVisibility(View.GONE);
            }
        }
    }


    public void onControllerUpdated() {
    }

    /**
     * Shows the controller and hides it again after three seconds.
     */
    public void showController() {
        showControllerFor(3000);
    }

    /**
     * Shows the controller; a non-zero wait hides it again after that many milliseconds.
     */
    public void showControllerFor(int wait) {
        // Each view is made visible only if it is not already, so the listener hears only real
        // changes.
        if (controllerView != null && controllerView.getVisibility() != View.VISIBLE) {
            controllerView.setVisibility(View.VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onControllerShown();
            }
        }
        // The title bar is shown only in landscape; in portrait it stays as it is.
        if (titleView != null && titleView.getVisibility() != View.VISIBLE && isLandscape()) {
            titleView.setVisibility(View.VISIBLE);
            if (visibilityListener != null) {
                visibilityListener.onControllerShown();
            }
        }
        updateProgress();
        onControllerUpdated();
        updateFullScreenLayout();
        // Clearing the pending AUTO_HIDE first means every call restarts the countdown. A wait of
        // 0 leaves the controller up until something hides it.
        handler.removeMessages(AUTO_HIDE);
        handler.sendEmptyMessage(UPDATE_PROGRESS);
        if (wait != 0) {
            handler.sendEmptyMessageDelayed(AUTO_HIDE, wait);
        }
    }

    /**
     * Uses GONE, not INVISIBLE, for both views. A view already GONE is skipped, so repeated calls
     * do not notify the listener again.
     */
    public void hideController() {
        if (controllerView != null && controllerView.getVisibility() != View.GONE) {
            controllerView.setVisibility(View.GONE);
            if (visibilityListener != null) {
                visibilityListener.onControllerHidden();
            }
        }
        if (titleView != null && titleView.getVisibility() != View.GONE) {
            titleView.setVisibility(View.GONE);
            if (visibilityListener != null) {
                visibilityListener.onControllerHidden();
            }
        }
    }

    /**
     * The cover stays up while the player has no frame size yet or is Idle or Preparing. With no
     * player at all, the cover is hidden.
     */
    public void updateCoverVisibility() {
        if (backgroundView != null) {
            if (player != null && (player.getVideoWidth() <= 0 || player.getVideoHeight() <= 0
                    || player.getState() == MediaPlayer2.State.Idle
                    || player.getState() == MediaPlayer2.State.Preparing)) {
                backgroundView.setVisibility(View.VISIBLE);
            } else {
                backgroundView.setVisibility(View.GONE);
            }
        }
    }

    protected StringBuilder formatBuilder;
    protected Formatter formatter;

    /**
     * Uses hours only when needed. 3725000 ms gives 3725 s, so "1:02:05"; 65000 ms gives "01:05".
     * Needs formatter from onCreate.
     */
    public String formatTime(long timeMs) {
        int totalSeconds = (int) timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The Formatter appends to formatBuilder, so it is cleared before each use; the returned
        // String is taken before the next call clears it.
        formatBuilder.setLength(0);
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    protected View controllerView;
    private View titleView;
    protected ImageButton fullscreenButton;
    protected Button qualityButton;
    protected TextView seekInfoText;

    protected ProgressBar seekBar;

    protected ControllerVisibilityListener visibilityListener;

    /**
     * Returns 0 without touching the views during a drag, so the drag's own time text is not
     * overwritten. The returned position sets the next refresh delay in PlayerHandler.
     */
    public long updateProgress() {
        if (player == null || seeking) {
            return 0;
        }

        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        if (seekBar != null) {
            if (duration > 0) {
                // Converts to the 0-1000 scale: 30000 ms of 120000 ms gives 250. A duration of 0
                // leaves the bar where it was.
                long pos = 1000L * position / duration;
                seekBar.setProgress((int) pos);
            }
            int percent = player.getBufferPercentage();
            // Buffer percent on the same scale, for example 40% becomes 400.
            seekBar.setSecondaryProgress(percent * 10);
            // Seeking is disabled until the media is prepared, and after a prepare error.
            if (player.getState() == MediaPlayer2.State.Idle || player.getState() == MediaPlayer2.State.Preparing || player.getState() == MediaPlayer2.State.PrepareError) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
            }
        }

        if (totalTimeText != null) {
            totalTimeText.setVisibility(View.VISIBLE);
            totalTimeText.setText(formatTime(duration));
        }
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(position));
        }
        return position;
    }

    /**
     * Last root-view and video sizes used to fit the surface. They start at -1 so the first valid
     * call always fits.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    protected View backgroundView;

    public void updateVideoSize() {
        if (rootView != null && player != null && surfaceView != null) {
            // Re-fits only when either the video or the root view size has changed since the last
            // fit.
            if (videoHeight != player.getVideoHeight() || videoWidth != player.getVideoWidth() ||
                    viewHeight != rootView.getHeight() || viewWidth != rootView.getWidth()) {
                viewWidth = rootView.getWidth();
                viewHeight = rootView.getHeight();
                videoWidth = player.getVideoWidth();
                videoHeight = player.getVideoHeight();
                if (videoWidth > 0 && videoHeight > 0) {
                    ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                    // Aspect-fit: if the view is wider than the video ratio, the height is filled
                    // and the width is scaled; otherwise the width is filled. With a 1920x1080
                    // view and 640x480 video, 921600 > 691200, so the surface becomes 1440x1080.
                    if (viewWidth * videoHeight > viewHeight * videoWidth) {
                        lp.width = viewHeight * videoWidth / videoHeight;
                        lp.height = viewHeight;
                    } else {
                        lp.width = viewWidth;
                        lp.height = viewWidth * videoHeight / videoWidth;
                    }
                    surfaceView.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * The tip applies only while playback is held for data (PreparingPaused, BufferingPaused) or
     * playing from a source that is not a CachingMediaPlayer; in every other case it is hidden.
     */
    protected void updateNetworkTip() {
        if (player == null || (player.getState() != MediaPlayer2.State.PreparingPaused
                && player.getState() != MediaPlayer2.State.BufferingPaused
                && player.getState() != MediaPlayer2.State.PLAYING)
                || (player.getDataSource() instanceof CachingMediaPlayer)) {
            if (networkInfoText != null) {
                networkInfoText.setVisibility(View.GONE);
            }
            return;
        }
        // The message depends on whether there is no network or only a non-Wi-Fi one, and on
        // whether the player was loading (PreparingPaused) or buffering.
        if (networkInfo == null || (networkInfo.getType() != ConnectivityManager.TYPE_WIFI && !mobileDataAllowed)) {
            if (networkInfoText != null) {
                if (networkInfo == null) {
                    if (player.getState() == MediaPlayer2.State.PreparingPaused) {
                        networkInfoText.setText("无法连接网络，视频加载已经停止!");
                    } else {
                        networkInfoText.setText("无法连接网络，视频缓冲已经停止!");
                    }
                } else {
                    if (player.getState() == MediaPlayer2.State.PreparingPaused) {
                        networkInfoText.setText("检测到现在使用的是非WIFI网络，视频加载已经停止!");
                    } else {
                        networkInfoText.setText("检测到现在使用的是非WIFI网络,视频缓冲已经停止!");
                    }
                }
                networkInfoText.setVisibility(View.VISIBLE);
            }
        } else {
            if (networkInfoText != null) {
                networkInfoText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Central reaction to player state. It covers the error text, the Prepared setup, the loading
     * view and buffer-text loop, and then the cover, progress, network and background-pause
     * checks, which run for every state.
     */
    @Override
    public void onStateChanged(MediaPlayer2 player) {
        if (prepareFailedText != null) {
            if (player.getState() == MediaPlayer2.State.PrepareError) {
                prepareFailedText.setVisibility(View.VISIBLE);
            } else {
                prepareFailedText.setVisibility(View.GONE);
            }
        }
        // onStateChanged is reached for several states, so each step checks the current state.
        // Duration, track names and autoPlay are only handled on Prepared.
        if (player.getState() == MediaPlayer2.State.Prepared) {
            if (mediaListener != null) {
                mediaListener.onDurationChanged(getPlayer().getDuration());
            }
            if (qualityButton != null) {
                // The quality button appears only with at least two tracks, and is labelled with
                // the selected track's name.
                if (player.getTrackNames() != null && player.getTrackNames().length >= 2) {
                    qualityButton.setText((player.getTrackNames()[player.getSelectedTrack()]));
                    qualityButton.setVisibility(View.VISIBLE);
                } else {
                    qualityButton.setVisibility(View.GONE);
                }
            }

            if (autoPlay) {
                player.start();
            }
        }
        // Loading and Preparing states start the UPDATE_BUFFER_TEXT loop. Any other state stops it.
        if (loadingView != null) {
            if (player.getState() == MediaPlayer2.State.Buffering || player.getState() == MediaPlayer2.State.Preparing) {
                loadingView.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(UPDATE_BUFFER_TEXT);
            } else {
                loadingView.setVisibility(View.GONE);
                handler.removeMessages(UPDATE_BUFFER_TEXT);
            }
        }

        // These run after the state-specific steps, so they see the loading view and timers
        // already updated for the new state.
        updateCoverVisibility();
        updateProgress();
        onControllerUpdated();

        // A state change can start or stop playback, which changes whether the network tip
        // applies.
        updatePlaybackForNetwork();
        handleBackgroundPlayback();
    }

    /**
     * New frame size: the cover may drop away and the surface is re-fitted.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer2 player) {
        updateCoverVisibility();
        updateVideoSize();
    }

    /**
     * The string from the player is shown as the subtitle line.
     */
    @Override
    public void onSubtitle(MediaPlayer2 player, String error) {
        subtitleText.setText(error);
    }

    private int videoWidth = -1, videoHeight = -1;

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        updateVideoSize();
    }

    /**
     * Called by the UPDATE_BUFFER_TEXT loop. While Buffering, it shows the download speed, except
     * for a CachingMediaPlayer source whose download is not Running, where only the plain
     * buffering text is shown.
     */
    public void updateBufferText() {
        if (downloadSpeedText != null) {
            if (player != null && player.getState() == MediaPlayer2.State.Buffering) {
                Object view = player.getDataSource();
                if (view instanceof CachingMediaPlayer &&
                        ((CachingMediaPlayer) view).getState() != DownloadState.Running) {
                    downloadSpeedText.setText("正在缓冲...");
                    return;
                }
                downloadSpeedText.setText(String.format("正在缓冲...%s", formatSpeed(player
                        .getDownloadSpeed())));
            }
            if (player != null && player.getState() == MediaPlayer2.State.Preparing) {
                downloadSpeedText.setText("正在加载...");
            }
        }
    }

    /**
     * autoPaused marks a pause made by handleBackgroundPlayback itself. autoPauseEnabled allows
     * that pause. autoPlay decides whether Prepared starts playback. inBackground follows onPause
     * and onResume.
     */
    protected boolean autoPaused = false;
    protected boolean autoPauseEnabled = true;
    protected boolean autoPlay = true;
    protected boolean inBackground = false;

    /**
     * In the background, it pauses only if playing and records that it did. In the foreground, it
     * restarts only playback it paused itself, so a pause made by the user is kept.
     */
    public void handleBackgroundPlayback() {
        if (inBackground) {
            if (autoPauseEnabled && player != null && player.isPlaying()) {
                player.pause();
                autoPaused = true;
            }
        } else {
            // Cleared before starting so that the next state callback, which calls this method
            // again, does not start the player a second time.
            if (autoPaused) {
                autoPaused = false;
                if (player != null) {
                    player.start();
                }
            }
        }
    }

    /**
     * The flag is set before the call so that handleBackgroundPlayback sees the new lifecycle
     * state; onPause below follows the same order.
     */
    @Override
    public void onResume() {
        super.onResume();
        inBackground = false;
        handleBackgroundPlayback();
    }

    @Override
    public void onPause() {
        super.onPause();
        inBackground = true;
        handleBackgroundPlayback();
    }

    /**
     * The back control forces portrait and hides the title bar, then refreshes the controller
     * layout for the new mode.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.speed) {
            showSpeedMenu();
            showController();
        } else if (v.getId() == R.id.view_definition) {
            showDefinitionMenu();
            showController();
        } else if (v.getId() == R.id.back_to) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            titleView.setVisibility(View.INVISIBLE);
            updateFullScreenLayout();
        }
    }

    /**
     * The index is the list position, which matches the track order from getTrackNames.
     */
    private void selectDefinition(int index) {
        if (player != null) {
            player.selectTrack(index, true);
            showController();
        }

    }

    /**
     * Builds a new list and popup on each opening. With fewer than two tracks, the list is empty,
     * but the popup is still shown.
     */
    public void showDefinitionMenu() {
        final List<Map<String, String>> items;
        if (!definitionMenuShowing) {
            items = new ArrayList<Map<String, String>>();

            View view = View.inflate(getActivity(), R.layout.listview_menu, null);
            String[] names = null;
            if (player != null) {
                names = player.getTrackNames();
            }
            if (names != null && names.length >= 2) {
                for (int i = 0; i < names.length; i++) {
                    Map<String, String> item = new HashMap<String, String>();
                    item.put("DEFINITION", names[i]);
                    items.add(item);
                }
            }
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), items, R.layout.item_text_view,
                    new String[]{"DEFINITION"}, new int[]{R.id.onlytextview});
            definitionList = (ListView) view.findViewById(R.id.list_menu);
            definitionList.setAdapter(adapter);
            definitionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The popup is dismissed first; its dismiss listener clears
                    // definitionMenuShowing, so the menu can open again.
                    definitionPopup.dismiss();
                    selectDefinition(position);
                    definitionButton.setText(items.get(position).get("DEFINITION"));
                }
            });
            definitionPopup = new MenuPopupWindow(view, getActivity());
            definitionPopup.showAsDropDown(definitionButton);
            definitionMenuShowing = true;
            definitionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    definitionMenuShowing = false;
                }
            });
        }
    }


    public void showSpeedMenu() {
        final List<Map<String, Double>> items;
        if (!speedMenuShowing) {
            // The six offered speeds. Row positions index this array through items.
            double[] speeds = new double[]{0.25, 1, 1.5, 2, 2.5, 3};
            items = new ArrayList<Map<String, Double>>();

            View view = View.inflate(getActivity(), R.layout.speed_list_menu, null);

            for (int i = 0; i < speeds.length; i++) {
                Map<String, Double> item = new HashMap<String, Double>();
                item.put("SPEED", speeds[i]);
                items.add(item);
            }
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), items,
                    R.layout.item_speed_textview, new String[]{"SPEED"},
                    new int[]{R.id.onlytextview_speed});
            speedList = (ListView) view.findViewById(R.id.list_menu_speed);
            speedList.setAdapter(adapter);
            speedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    speedPopup.dismiss();
                    player.setSpeed(items.get(position).get("SPEED"));
                    // The label comes from the Double, so 1 shows as "1.0X" and 1.5 as "1.5X".
                    speedButton.setText(items.get(position).get("SPEED") + "X");
                }
            });
            speedPopup = new MenuPopupWindow(view, getActivity());
            speedPopup.showAsDropDown(speedButton);
            speedMenuShowing = true;
            speedPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    speedMenuShowing = false;
                }
            });
        }
    }

    /**
     * Told the final target in milliseconds after a seek from either the seek bar or a gesture.
     */
    public static interface SeekListener {
        void onSeekTo(int progress);
    }

    /**
     * Handles seek-bar drags. It stops periodic updates during the drag, shows the target time
     * while moving, and seeks on release.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            showController();
            // While seeking is true, updateProgress returns early and UPDATE_PROGRESS is removed, so
            // periodic updates do not fight the drag.
            seeking = true;
            handler.removeMessages(UPDATE_PROGRESS);
            if (seekListener != null) {
                seekListener.onSeekStarted(bar, player.getDuration());
            }
        }

        public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
            if (isLandscape()) {
                annProgress.setBarWidth(bar.getWidth());
            } else {
                annProgress.setBarWidth(bar.getWidth());
            }
            Long duration = player.getDuration();
            // Maps the 0-1000 progress back to time: a duration of 120000 ms and progress 250 give
            // 30000 ms.
            long newposition = (duration * bar.getProgress()) / 1000L;
            Segment segment = new Segment();
            if (fromuser) {
                showController();
            } else {
                // Changes that do not come from the user, with a seekTime set, add a segment from
                // seekTime (seconds, times 1000) to the current position and redraw annProgress.
                if (seekTime != null) {
                    segment.startTime = Long.parseLong(seekTime) * 1000;
                    segment.endTime = newposition;
                    segment.duration = duration;
                    annProgress.extraSegments.add(segment);
                    annProgress.refresh();
                }
            }
            if (seekListener != null) {
                seekListener.onProgressChanged(bar, player.getDuration(), fromuser);
            }
            if (currentTimeText != null)
                currentTimeText.setText(formatTime((int) newposition));
        }

        // Ends the drag state first so progress updates resume, then seeks to the released
        // position, tells seekCallback, hides the preview frames and tells seekListener.
        public void onStopTrackingTouch(SeekBar bar) {
            seeking = false;
            long duration = player.getDuration();
            long newposition = (duration * bar.getProgress()) / 1000L;
            loadingView.setVisibility(View.VISIBLE);
            seekTo((int) newposition);
            if (seekCallback != null) {
                seekCallback.onSeekTo((int) newposition);
            }
            if (leftFrame != null || rightFrame != null) {
                leftFrame.setVisibility(View.GONE);
                rightFrame.setVisibility(View.GONE);
            }
            if (seekListener != null) {
                seekListener.onSeekStopped(bar, player.getDuration());
            }
            // Stores the new position in whole seconds, for example 30000 ms becomes "30", as the
            // start for later segments.
            seekTime = String.valueOf(newposition / 1000);
            // A zero-length segment marks the seek point on annProgress.
            annProgress.extraSegments.add(new Segment(newposition, newposition, duration));
            annProgress.refresh();

        }
    };
    /**
     * True between the start and end of a seek-bar drag. updateProgress and the progress loop stay
     * idle while it is set.
     */
    protected boolean seeking;
    private SeekListener seekCallback;

    /**
     * Gathers fractional gesture deltas in volumeDelta and writes the stream volume only once at
     * least one whole step has built up. The bar shows the pending level as a percent.
     */
    public void adjustVolume(float delta) {
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Delta is a fraction of full range, turned into steps. With maxVolume 15, a delta of 0.02
        // adds 0.3 step, so four such moves reach 1.2.
        volumeDelta = delta * maxVolume + volumeDelta;
        // Percent from current plus pending steps: volume 7 with 1.2 pending on a 15 scale gives
        // 100*8.2/15 = 54, clamped to 0-100.
        int current = (int) (100 * (volumeDelta + currentVolume) / maxVolume);
        if (current > 100) {
            current = 100;
        } else if (current < 0) {
            current = 0;
        }
        volumeProgress.setMax(100);
        volumeProgress.setProgress(current);
        // Only more than one whole step is applied; the fraction after it is dropped when
        // volumeDelta resets to 0.
        if (Math.abs(volumeDelta) > 1) {
            int volNew = (int) volumeDelta + currentVolume;
            // Icons and the bar are shown only in landscape, but the value is clamped to
            // 0-maxVolume in the landscape branch only.
            if (isLandscape()) {
                volumeProgress.setVisibility(View.VISIBLE);
                if (volNew > maxVolume) {
                    maxAudioIcon.setVisibility(View.VISIBLE);
                    changeAudioIcon.setVisibility(View.INVISIBLE);
                    noAudioIcon.setVisibility(View.INVISIBLE);
                    volNew = maxVolume;
                } else if (volNew < 0) {
                    maxAudioIcon.setVisibility(View.INVISIBLE);
                    changeAudioIcon.setVisibility(View.INVISIBLE);
                    noAudioIcon.setVisibility(View.VISIBLE);
                    volNew = 0;
                } else {
                    maxAudioIcon.setVisibility(View.INVISIBLE);
                    changeAudioIcon.setVisibility(View.VISIBLE);
                    noAudioIcon.setVisibility(View.INVISIBLE);
                }
            }
            // Flag 0 sets the volume without the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volNew, 0);
            volumeDelta = 0;
        }
    }

    private float volumeDelta;

    /**
     * Changes only this window's brightness, not the system setting. Delta is added to the
     * window's current value and clamped to 0.01-1.0, so the window never goes to zero brightness.
     */
    public void adjustBrightness(float delta) {
        Activity activity = getActivity();

        currentBrightness = activity.getWindow().getAttributes().screenBrightness;
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = currentBrightness + delta;
        if (lp.screenBrightness > 1.0f) {
            lp.screenBrightness = 1.0f;
        } else if (lp.screenBrightness < 0.01f) {
            lp.screenBrightness = 0.01f;
        }
        activity.getWindow().setAttributes(lp);
    }


    private float currentBrightness = -1;

    /**
     * Run on every touch release. It hides all three volume icons, the text and the bar.
     */
    public void hideVolumeViews() {

        maxAudioIcon.setVisibility(View.INVISIBLE);

        changeAudioIcon.setVisibility(View.INVISIBLE);

        noAudioIcon.setVisibility(View.INVISIBLE);
        volumeText.setVisibility(View.INVISIBLE);
        volumeProgress.setVisibility(View.INVISIBLE);

    }

}
