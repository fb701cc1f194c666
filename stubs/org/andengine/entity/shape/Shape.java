// Stand-in for AndEngine's Shape: an entity with a width (mWidth) and height (getHeight()) that can be a touch area.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.ITouchArea;
import org.andengine.input.touch.TouchEvent;

public abstract class Shape extends Entity implements ITouchArea {
    public float mWidth;
    private float height;

    protected Shape(float x, float y, float width, float height) {
        setPosition(x, y);
        mWidth = width;
        this.height = height;
    }

    public float getHeight() { return height; }
    public void setWidth(float width) { mWidth = width; }
    protected void setHeight(float height) { this.height = height; }

    /** One value for all three colour channels. */
    public void i(float value) { setColor(value, value, value); }

    /** Whether the two shapes' scene rectangles overlap. */
    public boolean collidesWith(Shape other) {
        float[] a0 = convertLocalToSceneCoordinates(0, 0), a1 = convertLocalToSceneCoordinates(mWidth, height), b0 = other.convertLocalToSceneCoordinates(0, 0), b1 = other.convertLocalToSceneCoordinates(other.mWidth, other.height);
        return a0[0] < b1[0] && b0[0] < a1[0] && a0[1] < b1[1] && b0[1] < a1[1];
    }

    @Override protected float scaleCenterX() { return mWidth / 2; }
    @Override protected float scaleCenterY() { return height / 2; }

    public boolean contains(float sceneX, float sceneY) {
        float[] p = convertSceneToLocalCoordinates(sceneX, sceneY);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= mWidth && p[1] <= height;
    }

    /** Touch callback with area-local coordinates; subclasses override it. */
    public boolean onAreaTouched(TouchEvent event, float localX, float localY) { return false; }
}
