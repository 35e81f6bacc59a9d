/*
 * Stand-in for MPAndroidChart 3.0.x (not served by the registries here): only the members this app
 * calls, under the library's real names. A plain renderer that keeps what it is given and draws it simply.
 */
package com.github.mikephil.charting.animation;

public class Easing {
    /**
     * Holds only EaseInOutQuad; the real enum offers many curves.
     */
    public enum EasingOption { EaseInOutQuad }
}
