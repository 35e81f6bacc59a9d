/*
 * Implements Serializable so it can travel whole, for example as a Bundle extra.
 */
package com.mp.sharedandroid.bluetooth.common;

import java.io.Serializable;

/**
 * A video a push message offers: its name and where to play it from.
 */
public class VideoInfos implements Serializable {

    public String name;
    public String path;
}
