/*
 * Holds one process-wide mutable switch, false until code sets it.
 */
package com.mp.sharedandroid.util;

public class GlobalFlags {
    public static boolean enabled = false;
}
