package com.jalnorio.mediaplayer;

public final class R {

    public static final class id {

        public static final int mediacontroller_play_pause = 2131558642;
        public static final int mediacontroller_seekbar = 2131558643;

        public static final int mediacontroller_time_current = 2131558644;
        public static final int mediacontroller_time_total = 2131558645;
        public static final int mediacontroller = 2131559283;

        public static final int backgroundView = 2131559280;

        public static final int seekInfo = 2131559281;
        public static final int loadingView = 2131559282;

        public static final int mediacontroller_fullscreen = 2131559288;
        public static final int download_speed = 2131559718;
        public static final int prepare_failed = 2131559719;
        public static final int network_info = 2131559720;
        public static final int subtitle = 2131559721;

        public static final int mediacontroller_quality_level = 2131559722;
        public static  final  int surfaceViewContainer = 2131559278;
        public static  final  int surfaceView = 2131559279;
    }

    public static final class drawable {
        public static final int jalnorio_mediaplayer_default_bg = 2130838114;

        public static final int jalnorio_mediaplayer_play = 2130838119;

        public static final int jalnorio_mediaplayer_pause = 2130838117;

        public static final int jalnorio_meidaplayer_seekbar_progress = 2130838124;

        public static final int jalnorio_meidaplayer_seekbar_thumb = 2130838125;

        public static final int jalnorio_mediaplayer_fullscreen = 2130838115;

        public static final int jalnorio_mediaplayer_contract = 2130838113;

        public static final int jalnorio_mediaplayer_buffering = 2130838111;

        public static final int jalnorio_mediaplayer_buffering_anim = 2130838112;
    }

    public static final class layout {
        public static final int jalnorio_video_player_fragment = 2130968740;
    }
}
