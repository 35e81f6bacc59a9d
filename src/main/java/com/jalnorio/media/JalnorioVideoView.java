/*
 * Hosts two player fragments and switches between them. The constructor inflates the control
 * layout into this view, and bindFragments must then look up the JSON and MP4 fragments and take
 * the JSON fragment's player. play keeps the path and picks a fragment by its suffix: .mp4 goes to
 * the MP4 fragment and .json to the JSON player, and the other one's views are hidden. Full screen
 * is the same thing as landscape orientation. Both toggling and the MP4 fragment's orientation
 * events notify one FullScreenCallback.
 */
package com.jalnorio.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jalnorio.mediaplayer.MediaPlayer2;
import com.jalnorio.mediaplayer.VideoPlayerFragment;
import com.jalnorio.mediaplayer.JalnorioMediaPlayerJSONFragment;
import com.jalnorio.mooc.mediaplayer.R;
import com.jalnorio.seekbar.SeekBarListener;

/**
 * The video player layout.
 */
public class JalnorioVideoView extends RelativeLayout
        implements JalnorioMediaPlayerMP4Fragment.OrientationListener, VideoPlayerFragment.FullScreenController {

    private JalnorioMediaPlayerJSONFragment jsonFragment;
    private JalnorioMediaPlayerMP4Fragment mp4Fragment;
    /**
     * The JSON fragment's surface, hidden while MP4 content plays.
     */
    private View surfaceView;

    private String courseName;
    private Activity activity;
    private Context context;
    private RelativeLayout controlLayout;


    public MediaTimeListener mcTimeListener;
    public SeekBarListener recordListener;
    private FullScreenCallback fullScreenCallback;
    /**
     * Obtained from the JSON fragment in bindFragments, so release() frees that fragment's player.
     */
    private MediaPlayer2 player = null;
    /**
     * getPathType, getPlayer and getAnnProgressObject all classify this last played path, so their
     * answers change with each play call.
     */
    private String playPath;



    public JalnorioVideoView(Context context) {
        super(context);
         inflateControls(context);
    }

    public JalnorioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateControls(context);
    }

    public JalnorioVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflateControls(context);

    }

    public void inflateControls(Context context) {
        this.context = context;
        // With this view as root, the inflater attaches the layout as children and returns the
        // root itself, so controlLayout refers to this view.
        if (null == controlLayout) {
            LayoutInflater inflate = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            controlLayout = (RelativeLayout) inflate.inflate(R.layout.video_control_layout, this);
        }
    }

    /**
     * Bind fragment by id
     *
     * @param activity The window activity
     */
    public void bindFragments(Activity activity) {
        // Must run before play, setBackground, the listener setters or toggleFullScreen, which
        // dereference both fragments without checks.
        this.activity = activity;
        jsonFragment = (JalnorioMediaPlayerJSONFragment) this.activity.getFragmentManager().findFragmentById(R.id.json_fragment);
        mp4Fragment = (JalnorioMediaPlayerMP4Fragment) this.activity.getFragmentManager().findFragmentById(R.id.mp4_fragment);
        player = jsonFragment.getPlayer();
        surfaceView = jsonFragment.getView().findViewById(R.id.surfaceView);
        jsonFragment.setFullScreenController(this);
        mp4Fragment.setOrientationListener(this);
    }

    /**
     * Set background bitmap
     *
     * @param bitmap The background bitmap
     */
    public void setBackground(Bitmap bitmap) {
        jsonFragment.setBackground(bitmap);
        // The JSON fragment posts the bitmap as its background, while the MP4 fragment shows it as
        // a cover.
        mp4Fragment.showCover(bitmap);
    }



    public void setTitle(String title) {
        this.setCourseName(title);
    }

    /**
     * Stored only for getSeekTime. play works from its own seekTime argument.
     */
    private String seekTime;


    public void setSeekTime(String seekTime) {
        this.seekTime = seekTime;
    }

    public String getSeekTime() {
        return seekTime;
    }

    /**
     * Play video
     *
     * @param path The video path
     * @param seekTime The start position in seconds
     */
    public void play(String path, String seekTime) {
        // An empty path returns before playPath changes, so the previous classification remains.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The value is parsed with Integer.parseInt below, which throws NumberFormatException for
        // text such as "12.5".
        if (seekTime == null) {
            seekTime = "0";
        }
        playPath = path;
        // For example, "lesson.mp4" with "90" shows the MP4 fragment, starts it and seeks to 90 *
        // 1000 = 90000 ms.
        if (getPathType() == 1) {
            mp4Fragment.setStartTime(seekTime);
            //MP4 player
            jsonFragment.getView().setVisibility(View.GONE);
            surfaceView.setVisibility(View.GONE);
            mp4Fragment.getView().setVisibility(View.VISIBLE);

            mp4Fragment.playVideo(playPath);
            mp4Fragment.play();
            mp4Fragment.seekTo(Integer.parseInt(seekTime) * 1000);
        } else if (getPathType() == 2) {
            jsonFragment.setSeekTime(seekTime);
            //JSON player
            mp4Fragment.getView().setVisibility(View.GONE);
            jsonFragment.getView().setVisibility(View.VISIBLE);
            surfaceView.setVisibility(View.VISIBLE);

            // If the fragment supplied no player, the JSON views are made visible but nothing is
            // loaded.
            if (player != null) {
                player.setDataSource(playPath);
                // Preparation is asynchronous, and the seek is requested through the fragment
                // straight after it is started.
                player.prepareAsync();
                jsonFragment.seekTo(Integer.parseInt(seekTime) * 1000);
            }

        } else {
            // playPath has already been replaced here, so getPlayer and getCurrentPosition
            // afterwards report no player.
            Log.e("VideoPlayFragment", "播放路径不符合条件：" + playPath);
        }
    }

    /**
     * 1 - mp4
     * 2 - json
     * 3 - other
     * @return the type of the current play path
     */
    private int getPathType(){
        int type = 3;
        if(!TextUtils.isEmpty(playPath)){
            // The suffix test is case-sensitive, so "clip.MP4" is classified as type 3.
            if (playPath.endsWith(".mp4")){
                type = 1;
            } else if (playPath.endsWith(".json")){
                type = 2;
            }
        }
        return  type;
    }

    public int getCurrentDuration(){
        return  0;
    }
    @Override
    public boolean isFullScreen() {
        // Landscape counts as full screen.
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void toggleFullScreen() {
        // Runs before the orientation request, so isFullScreen still reports the current
        // orientation when the controller height is chosen.
        jsonFragment.adjustLayoutForOrientation();

        // When in landscape, asks for portrait and clears the window's full-screen flag; otherwise
        // does the reverse.
        if (isFullScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Fired right after the request, not after the configuration change has been applied.
        if (fullScreenCallback != null) {
            fullScreenCallback.onFullScreenChanged();
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    /**
     * The fragment references are kept afterwards.
     */
    public void release() {
        if (mp4Fragment != null) {
            mp4Fragment.stop();
        }
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onOrientationChanged(JalnorioMediaPlayerMP4Fragment fragment) {
        if (fullScreenCallback != null) {
            fullScreenCallback.onFullScreenChanged();
        }
    }

    public void setFullScreenCallBack(FullScreenCallback fullScreenCallback) {
        this.fullScreenCallback = fullScreenCallback;
    }

    public interface FullScreenCallback {
        void onFullScreenChanged();
    }

    /**
     * The position is in milliseconds, as in play, and is sent to both fragments whichever one is
     * visible.
     */
    public void seekTo(int time){
        if(mp4Fragment != null){
            mp4Fragment.seekTo(time);
        }
        if(jsonFragment != null){
            jsonFragment.seekTo(time);
        }
    }
    /**
     * getPlayer yields player for JSON paths and the MP4 fragment's video view for MP4 paths, so
     * the equals test picks which fragment to ask.
     */
    public int getCurrentPosition(){
        if(getPlayer() == null){
            return 0;
        } else {
            if (getPlayer().equals(player)) {
                return (int) player.getCurrentPosition();
            } else {
                return mp4Fragment.getPosition();
            }
        }

    }
    /**
     * Returns Object because the two branches return unrelated player types; it is null for other
     * paths and before any play.
     */
    public Object getPlayer(){
        if (getPathType() == 1) {
            //MP4 player
            return mp4Fragment.getVideoView();
        } else if (getPathType() == 2) {
            return player;
        }
        return null;
    }
    /**
     * Picks the progress bar id by path type, and returns null when the path is neither type.
     */
    public AnnProgress getAnnProgressObject(){
        if (getPathType() == 1) {
            //MP4 player
            return (AnnProgress) findViewById(R.id.progress);
        } else if (getPathType() == 2) {
            return (AnnProgress) findViewById(R.id.progress1);
        }
        return null;
    }

    /**
     * Both fragments get the same listener, so whichever one plays reports to it; bindFragments
     * must come first.
     */
    public void setMCTimeListener(MediaTimeListener listener){
        this.mcTimeListener = listener;
        mp4Fragment.setListener(mcTimeListener);
        jsonFragment.setMediaListener(mcTimeListener);

    }

    public void setRecordListener(SeekBarListener listener){
        this.recordListener = listener;
        mp4Fragment.setSeekListener(recordListener);
        jsonFragment.setSeekBarListener(recordListener);

    }

    /**
     * Works before bindFragments, but bindFragments does not reapply a title set earlier.
     */
    public void setCourseName(String courseName){
        this.courseName = courseName;
        if(mp4Fragment != null){
            mp4Fragment.setTitle(this.courseName);
        }
        if(jsonFragment != null){
            jsonFragment.setTitle(this.courseName);
        }

    }

    public void setAllowsCellularAccess(boolean isAllow){
        Log.e("VideoPlayFragment","setAllowsCellularAccess");
        if(this.jsonFragment != null){
            Log.e("VideoPlayFragment","setAllowsCellularAccess == json_fragment");
            // Only the JSON fragment receives the mobile data setting.
            this.jsonFragment.setMobileDataAllowed(isAllow);
        }
    }
}
