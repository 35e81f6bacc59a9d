/*
 * A checked exception, so any caller parsing FLV bytes must catch or declare it.
 */
package com.jalnorio.flv;

/**
 * Bytes that are not a valid FLV file header or tag.
 */
public class FlvFormatException extends Exception {
    public FlvFormatException(String message) {
        super(message);
    }
}
