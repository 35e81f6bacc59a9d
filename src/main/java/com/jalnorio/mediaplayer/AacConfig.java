/*
 * Parses an AAC audio-specific configuration bit by bit when constructed, then reports the channel
 * configuration, frame length and sample rate from the stored fields. decode reads the fields in
 * this order: object type, sampling index, channel configuration, the extension fields when the
 * object type is 5, and the frame-length flag.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

class AacConfig extends BitReader {
    int objectType = 5;
    int samplingFreqIndex = 4;
    int channelConfig = 2;
    int sbrObjectType = 0;
    int extSamplingFreqIndex = 0;
    int frameLengthFlag = 0;

    AacConfig(byte[] data) {
        super(data);
        this.decodeSafely();
    }

    /**
     * Five bits give the object type, and 31 is an escape: six more bits follow, so escape plus 6
     * yields type 38.
     */
    void readAudioObjectType() {
        objectType = this.readBits(5);
        if (objectType == 31) {
            objectType = 32 + this.readBits(6);
        }
    }

    @Override
    void decode() {
        this.readAudioObjectType();

        samplingFreqIndex = this.readBits(4);
        // Index 15 is an escape: the next 24 bits hold an explicit frequency, which replaces the
        // index.
        if (samplingFreqIndex == 15) {
            samplingFreqIndex = this.readBits(24);
        }
        channelConfig = this.readBits(4);
        // For type 5 the config carries an extension sampling index (with the same 24-bit escape)
        // and then a second object type, which overwrites objectType while sbrObjectType keeps 5.
        if (objectType == 5) {
            sbrObjectType = objectType;
            extSamplingFreqIndex = this.readBits(4);
            if (extSamplingFreqIndex == 15) {
                extSamplingFreqIndex = this.readBits(24);
            }
            this.readAudioObjectType();
        }

        frameLengthFlag = this.readBits(1);
    }

    int getChannelConfig() {
        return channelConfig;
    }

    /**
     * Flag 0 means 1024 samples per frame and 1 means 960.
     */
    int getFrameLength() {
        return frameLengthFlag == 0 ? 1024 : 960;
    }

    int getSampleRate() {
        int samples = 22050;
        switch (samplingFreqIndex) {
            case 0:
                samples = 96000;
                break;
            case 1:
                samples = 88200;
                break;
            case 2:
                samples = 64000;
                break;
            case 3:
                samples = 48000;
                break;
            case 4:
                samples = 44100;
                break;
            case 5:
                samples = 32000;
                break;
            case 6:
                samples = 24000;
                break;
            case 7:
                samples = 22050;
                break;
            case 8:
                samples = 16000;
                break;
            case 9:
                samples = 12000;
                break;
            case 10:
                samples = 11025;
                break;
            case 11:
                samples = 8000;
                break;
            case 12:
                samples = 7350;
                break;
            // Indices 13 and 14 have no rate in the table, so they fall back to the initial 22050
            // after logging.
            case 13:
            case 14:
                Log.e("JalnorioMediaPlayer", "unknown audio sample rate!");
                break;
            // Values above 14 only arise from the 24-bit escape, where the field already holds an
            // explicit rate, so it is returned as is: the escape followed by 44100 gives 44100.
            default:
                Log.e("JalnorioMediaPlayer", "unknown audio sample rate!");
                samples = samplingFreqIndex;
        }
        return samples;
    }

}
