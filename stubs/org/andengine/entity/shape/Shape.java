// Stand-in for AndEngine's Shape: an entity with a width (L) and height (e()) that can be a touch area.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;

public abstract class Shape extends Entity implements ITouchArea {
    public float L;
    private float height;

    protected Shape(float x, float y, float width, float height) {
        a(x, y);
        L = width;
        this.height = height;
    }

    public float e() { return height; }
    public void k(float width) { L = width; }
    protected void setHeight(float height) { this.height = height; }

    /** One value for all three colour channels. */
    public void i(float value) { a(value, value, value); }

    /** Whether the two shapes' scene rectangles overlap. */
    public boolean a(Shape other) {
        float[] a0 = g(0, 0), a1 = g(L, height), b0 = other.g(0, 0), b1 = other.g(other.L, other.height);
        return a0[0] < b1[0] && b0[0] < a1[0] && a0[1] < b1[1] && b0[1] < a1[1];
    }

    @Override protected float scaleCenterX() { return L / 2; }
    @Override protected float scaleCenterY() { return height / 2; }

    public boolean contains(float sceneX, float sceneY) {
        float[] p = convertSceneToLocalCoordinates(sceneX, sceneY);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= L && p[1] <= height;
    }

    /** Touch callback with area-local coordinates; subclasses override it. */
    public boolean a(TouchEvent event, float localX, float localY) { return false; }
}
