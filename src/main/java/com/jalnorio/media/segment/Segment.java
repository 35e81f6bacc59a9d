/*
 * Holds a time span within media of a given duration, and converts its ends to fractions of that
 * duration for AnnProgress to draw.
 */
package com.jalnorio.media.segment;

import java.io.Serializable;

public class Segment implements Serializable{

    public long startTime;

    public long endTime;

    public long duration;

    public Segment(){};

    public Segment(long startTime, long endTime, long duration) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
    }

    public float getStartProgress() {
        // A zero duration gives 0 instead of dividing by zero.
        return duration == 0 ? 0 : startTime * 1.0f / duration;
    }

    public float getEndProgress() {
        return duration == 0 ? 0 : endTime * 1.0f / duration;
    }
}
