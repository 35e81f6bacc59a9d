/*
 * Declares one check of whether an object holds usable data.
 */
package com.mp.shared.common;

/**
 * Something that can tell whether it holds usable data.
 */
public interface IsValid {
    boolean isValid();
}
