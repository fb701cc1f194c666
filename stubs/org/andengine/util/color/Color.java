// Stand-in for AndEngine's Color: the white (a) and black (b) colours the project passes to a StrokeFont.
package org.andengine.util.color;

public class Color {
    /**
     * Neither holds any channel values here.
     */
    public static final Color WHITE = new Color(), BLACK = new Color();
}
