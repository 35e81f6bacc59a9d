/*
 * Reads the AAC fields of an audio tag; frame starts with the 11-byte tag header, so its data
 * begins at index 11.
 */
package com.jalnorio.flv;

/**
 * An audio tag: its first data byte holds the sound format, then (for AAC) the packet type.
 */
public class AudioTag extends FlvTag {

    /** 10 for AAC. */
    public int getSoundFormat() {
        // The shift sign-extends a negative byte, but the mask still leaves a value from 0 to 15.
        return frame[11] >> 4 & 0x0f;
    }

    /** An AAC AudioSpecificConfig rather than a frame. */
    public boolean isSequenceHeader() {
        return getSoundFormat() == 10 && frame[12] == 0;
    }
}
