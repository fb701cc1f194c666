// Stand-in for AndEngine's TouchEvent: an action and a point in scene coordinates.
package org.andengine.input.touch;

public class TouchEvent {
    public static final int ACTION_DOWN = 0, ACTION_UP = 1, ACTION_MOVE = 2, ACTION_CANCEL = 3, ACTION_OUTSIDE = 4;
    private final int action;
    private float x, y;

    /**
     * This stub's constructor fixes the action for good, while AndEngine takes touch events from a
     * pool and reuses them, setting a new action each time.
     */
    public TouchEvent(int action, float x, float y) { this.action = action; this.x = x; this.y = y; }

    public float getX() { return x; }
    public float getY() { return y; }
    public void set(float x, float y) { this.x = x; this.y = y; }
    public int getAction() { return action; }
    public boolean isActionUp() { return action == ACTION_UP; }
}
