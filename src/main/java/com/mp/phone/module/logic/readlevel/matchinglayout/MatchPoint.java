/*
 * Mutable pixel coordinate pair used as a line endpoint by MatchingLayout.
 */
package com.mp.phone.module.logic.readlevel.matchinglayout;

public class MatchPoint {

    public int x;
    public int y;

    public MatchPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
