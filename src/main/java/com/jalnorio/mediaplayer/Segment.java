/*
 * Mutable data with no logic; its fields are read and set directly within the package.
 */
package com.jalnorio.mediaplayer;

/**
 * One FLV file of a quality level: its name (also its cache key), its start and end in seconds, and its
 * size in bytes (-1 until known).
 */
class Segment {
    String filename;
    double start;
    double end;
    long size = -1;
}
