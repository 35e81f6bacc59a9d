/*
 * Declares one equality test that implementing types supply themselves.
 */
package com.mp.shared.common;

/**
 * Something that can tell whether it equals another.
 */
public interface IsEqual {
    boolean isEqual(Object other);
}
