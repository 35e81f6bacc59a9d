/*
 * One constant per kind of chunk an incremental FLV parse can be waiting for.
 */
package com.jalnorio.flv;

/**
 * What FlvTagReader waits for next: the 9-byte file header, the rest of it, an 11-byte tag header, or a
 * tag's data with its trailing previous-tag size.
 */
public enum FlvParseState {
    FILE_HEADER, FILE_HEADER_REST, HEADER, DATA
}
