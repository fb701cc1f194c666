// Stand-in for AndEngine's Entity: a scene-graph node with children, position, scale, colour, update handlers and modifiers.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.opengl.util.GLState;

public class Entity implements IEntity {
    private float x, y, scale = 1, alpha = 1, red = 1, green = 1, blue = 1;
    private boolean visible = true;
    private int tag, zIndex;
    private IEntity parent;
    private final List<IEntity> children = new ArrayList<>();
    private final List<IUpdateHandler> handlers = new ArrayList<>();
    private final List<IEntityModifier> modifiers = new ArrayList<>();

    public void setPosition(float x, float y) { this.x = x; this.y = y; }
    public float getX() { return x; }
    public float getY() { return y; }
    public void setX(float x) { this.x = x; }
    public void setScale(float scale) { this.scale = scale; }
    public void setAlpha(float alpha) { this.alpha = alpha; }
    public void setColor(float r, float g, float b) { red = r; green = g; blue = b; }
    public void setVisible(boolean visible) { this.visible = visible; }
    public boolean isVisible() { return visible; }
    public void setTag(int tag) { this.tag = tag; }
    public int getTag() { return tag; }
    public void setZIndex(int zIndex) { this.zIndex = zIndex; }
    /**
     * Does nothing here; in AndEngine this flag decides whether the children are drawn.
     */
    public void setChildrenVisible(boolean childrenVisible) { }
    /**
     * Does nothing, so setZIndex never reorders children; AndEngine sorts the children by z-index.
     */
    public void sortChildren() { }
    public void a_() { }
    /**
     * Draws nothing; AndEngine's version draws the entity and then its children.
     */
    protected void onManagedDraw(GLState glState, Camera camera) { }

    /** Attaches the child last; a child that has a parent is detached from it first. */
    public void attachChild(IEntity child) {
        // AndEngine throws IllegalStateException for a child that already has a parent; this stub
        // moves the child instead.
        if (child.getParent() != null) child.detachSelf();
        children.add(child);
        ((Entity) child).parent = this;
    }

    public boolean detachChild(IEntity child) {
        if (child == null || !children.remove(child)) return false;
        ((Entity) child).parent = null;
        return true;
    }

    public IEntity getChildByIndex(int index) { return children.get(index); }
    public int getChildCount() { return children.size(); }
    public IEntity getParent() { return parent; }
    public boolean detachSelf() { return parent != null && parent.detachChild(this); }

    /** Runs a fresh copy, so one modifier instance can run on several entities. */
    public void registerEntityModifier(IEntityModifier modifier) { modifiers.add(modifier.deepCopy()); }
    public void clearEntityModifiers() { modifiers.clear(); }
    public void registerUpdateHandler(IUpdateHandler handler) { handlers.add(handler); }
    public boolean unregisterUpdateHandler(IUpdateHandler handler) { return handlers.remove(handler); }
    public void clearUpdateHandlers() { handlers.clear(); }

    /** The point about which setScale(float) scales, in local coordinates: the top-left here, the centre for shapes. */
    protected float scaleCenterX() { return 0; }
    protected float scaleCenterY() { return 0; }

    public float[] convertLocalToSceneCoordinates(float localX, float localY) {
        float px = x + scaleCenterX() + (localX - scaleCenterX()) * scale;
        float py = y + scaleCenterY() + (localY - scaleCenterY()) * scale;
        return parent == null ? new float[] { px, py } : parent.convertLocalToSceneCoordinates(px, py);
    }

    public float[] convertSceneToLocalCoordinates(float sceneX, float sceneY) {
        float[] p = parent == null ? new float[] { sceneX, sceneY } : ((Entity) parent).convertSceneToLocalCoordinates(sceneX, sceneY);
        return new float[] { (p[0] - x - scaleCenterX()) / scale + scaleCenterX(), (p[1] - y - scaleCenterY()) / scale + scaleCenterY() };
    }

    /** One engine tick: update handlers, then modifiers, then children. Lists may change during the calls. */
    public void onUpdate(float seconds) {
        onManagedUpdate(seconds);
    }

    protected void onManagedUpdate(float seconds) {
        for (IUpdateHandler h : handlers.toArray(new IUpdateHandler[0])) {
            if (handlers.contains(h)) h.onUpdate(seconds);
        }
        for (IEntityModifier m : modifiers.toArray(new IEntityModifier[0])) {
            if (!modifiers.contains(m)) continue;
            m.onUpdate(seconds, this);
            if (m.isFinished()) modifiers.remove(m);
        }
        for (IEntity c : children.toArray(new IEntity[0])) ((Entity) c).onUpdate(seconds);
    }
}
