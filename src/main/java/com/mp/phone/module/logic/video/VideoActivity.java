/*
 * Plays a video on the JalnorioVideoView, choosing the source from the launching intent. When a
 * serialized "videoinfos" list is present, more than one entry opens a picker dialog, and the
 * tapped row is played and shown in the title bar; a single entry plays at once. Without that
 * list, the "url" and "videotitle" extras are played directly. Every path ends in playVideo, which
 * also closes the picker, and the player is released when the activity is destroyed.
 */
package com.mp.phone.module.logic.video;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.ListDialogHelper;
import com.mp.sharedandroid.bluetooth.common.VideoInfos;
import com.jalnorio.media.JalnorioVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *视频播放
 *
 */
public class VideoActivity extends BaseActivity {

    private JalnorioVideoView videoView;
    private BaseTitleView titleView;
    private Dialog dialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player after the base teardown, so playback ends with the screen.
        videoView.release();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.video_activity);
        initViews();
        // loadVideoInfos reports whether the list extra existed, and only when it did not are the
        // single url and title extras read.
        boolean isLoadListInfo = loadVideoInfos();
        if (!isLoadListInfo){
            playVideo(getIntent().getStringExtra("url"), getIntent().getStringExtra("videotitle"));
        }
    }

    private void initViews() {
        videoView = (JalnorioVideoView) findViewById(R.id.jalnorioVideoView);
        titleView = (BaseTitleView) findViewById(R.id.title_top);
    }

    private boolean loadVideoInfos() {
        boolean hasVideoInfos = getIntent().hasExtra("videoinfos");
        if (!hasVideoInfos){
            return  false;
        }
        final ArrayList<VideoInfos> videoInfos = (ArrayList<VideoInfos>) getIntent().getSerializableExtra("videoinfos");
        // A list with exactly one entry skips the picker and plays that entry with an empty title.
        if (videoInfos.size() > 1) {
            List<Map<String, String>> videolist = new ArrayList<>();
            for (VideoInfos info : videoInfos) {
                Map<String, String> videoinfo = new HashMap<>();
                videoinfo.put("key", info.name);
                videolist.add(videoinfo);
            }

            ListDialogHelper helper = new ListDialogHelper();
            helper.itemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row position indexes videoInfos directly because videolist was built in
                    // the same order, one map per entry.
                    playVideo(videoInfos.get(position).path, videoInfos.get(position).name);
                    titleView.setTitle(videoInfos.get(position).name);
                }
            };
            dialog = helper.createMapDialog(this, "请选择观看的视频", videolist, "key");
            // Touching outside cannot close the picker, so a video has to be chosen from it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            playVideo(videoInfos.get(0).path, "");
        }
        return true;
    }

    private void playVideo(String url, String videoTitle) {
        // Closes the picker if one was shown; dialog stays null when no picker was created.
        if (dialog != null) {
            dialog.dismiss();
        }
        videoView.setTitle(videoTitle);
        videoView.bindFragments(this);
        // Playback is started on the url and then sought to position 0, so it begins from the
        // start.
        videoView.play(url, "0");
        videoView.seekTo(0);
        videoView.setAllowsCellularAccess(true);
    }
}
