/*
 * Sorts playlist levels by height, tallest first: levels of height 360 and 720 come out as 720,
 * then 360.
 */
package com.jalnorio.mediaplayer;

import java.util.Comparator;

class LevelComparator implements Comparator {
    final PlaylistInfo owner;
    LevelComparator(PlaylistInfo that) {
        this.owner = that;
    }
    @Override
    public int compare(Object first, Object second) {
        return compareLevels((StreamInfo) first, (StreamInfo) second);
    }
    public int compareLevels(StreamInfo a, StreamInfo b) {
        return b.height - a.height;
    }
}
