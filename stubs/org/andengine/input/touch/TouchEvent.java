// Stand-in for AndEngine's TouchEvent: an action and a point in scene coordinates.
package org.andengine.input.touch;

public class TouchEvent {
    public static final int ACTION_DOWN = 0, ACTION_UP = 1, ACTION_MOVE = 2, ACTION_CANCEL = 3, ACTION_OUTSIDE = 4;
    private final int action;
    private float x, y;

    public TouchEvent(int action, float x, float y) { this.action = action; this.x = x; this.y = y; }

    public float a() { return x; }
    public float b() { return y; }
    public void a(float x, float y) { this.x = x; this.y = y; }
    public int d() { return action; }
    public boolean f() { return action == ACTION_UP; }
}
