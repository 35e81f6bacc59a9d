/*
 * Holds a single mutable global flag for speed control, enabled by default.
 */
package com.jalnorio.config;

public class Config {
    static public boolean speedControlEnabled = true;
}
