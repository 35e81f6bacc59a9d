/*
 * Scans FLV tags for the script data tag, parses its keyframe index and hands the keyframe times
 * and file positions to the CachingMediaPlayer, marking parsing as done.
 */
package com.jalnorio.mediaplayer;

import com.jalnorio.flv.FlvHeader;
import com.jalnorio.flv.FlvTag;
import com.jalnorio.flv.FlvTagReader;
import com.jalnorio.flv.ScriptTag;

class InfoPacketListener implements FlvTagReader.FlvListener {
    final CachingMediaPlayer download;

    InfoPacketListener(CachingMediaPlayer download) {
        this.download = download;
    }

    @Override
    public void onHeader(FlvHeader header) {
    }

    @Override
    public void onTag(FlvTag tag) {
        // 18 is the script data tag
        if (tag.getType() == 18) {
            ((ScriptTag) tag).parseKeyframes();
            // parsingDone is set only when keyframe times were found, so a script tag without them
            // leaves the player as it was.
            if (((ScriptTag) tag).keyframeTimes != null) {
                this.download.keyframeTimes = ((ScriptTag) tag).keyframeTimes;
                this.download.keyframeOffsets = ((ScriptTag) tag).keyframeFilePositions;
                this.download.parsingDone = true;
            }
        }
    }
}
