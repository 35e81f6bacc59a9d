package com.jalnorio.media.segment;

import java.io.Serializable;

public class Segment implements Serializable{

    public long startIndex;

    public long endIndex;

    public long duration;

    public Segment(){};

    public Segment(long startIndex, long endIndex, long duration) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.duration = duration;
    }

    public float getStartProgress() {
        // The 1.0f forces float division; a zero duration yields 0 instead of dividing by zero.
        return duration == 0 ? 0 : startIndex * 1.0f / duration;
    }

    public float getEndProgress() {
        return duration == 0 ? 0 : endIndex * 1.0f / duration;
    }
}
