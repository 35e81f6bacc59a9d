package com.jalnorio.mediaplayer;

import com.jalnorio.flv.FlvHeader;
import com.jalnorio.flv.FlvTag;
import com.jalnorio.flv.FlvTagReader;
import com.jalnorio.flv.ScriptTag;

class InfoPacketListener implements FlvTagReader.FlvListener {
    final CachingMediaPlayer engine;

    InfoPacketListener(CachingMediaPlayer engine) {
        this.engine = engine;
    }

    @Override
    public void onHeader(FlvHeader header) {
    }

    @Override
    public void onTag(FlvTag tag) {
        // 18 is the script data tag
        if (tag.getType() == 18) {
            ((ScriptTag) tag).parseKeyframes();
            if (((ScriptTag) tag).keyframeTimes != null) {
                // Times and file positions are copied from the same tag, so the two tables stay in
                // step. Tags without keyframes change nothing.
                this.engine.keyframeDurations = ((ScriptTag) tag).keyframeTimes;
                this.engine.keyframeOffsets = ((ScriptTag) tag).keyframeFilePositions;
                this.engine.decodeFailed = true;
            }
        }
    }
}
